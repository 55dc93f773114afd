// Stand-in for PickPicture (com.mylhyl.pickpicture.PickPictureCallback).
package com.mylhyl.pickpicture;

import java.util.List;

public interface PickPictureCallback {
    void onStart();

    void onSuccess(List<PictureTotal> list);

    void onError();
}
