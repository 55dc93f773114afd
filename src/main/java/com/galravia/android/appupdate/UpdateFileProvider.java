/*
 * Uses the support FileProvider unchanged and adds no behaviour of its own.
 */
package com.galravia.android.appupdate;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
