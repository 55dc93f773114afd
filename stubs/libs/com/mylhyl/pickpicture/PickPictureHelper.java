// Stand-in for PickPicture (com.mylhyl.pickpicture.PickPictureHelper): reads the device's pictures from
// MediaStore, newest first, grouped by folder. The callback comes on the main thread after readPicture has
// returned.
package com.mylhyl.pickpicture;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PickPictureHelper {
    private final List<ArrayList<String>> childPathLists = new ArrayList<>();

    public static PickPictureHelper readPicture(final Context context, final PickPictureCallback callback) {
        final PickPictureHelper helper = new PickPictureHelper();
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PictureTotal> totals = new ArrayList<>();
                Map<String, ArrayList<String>> folders = new LinkedHashMap<>();
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String folder = new File(path).getParent();
                        if (!folders.containsKey(folder)) {
                            folders.put(folder, new ArrayList<String>());
                        }
                        folders.get(folder).add(path);
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet()) {
                    PictureTotal total = new PictureTotal();
                    total.setTopPicturePath(folder.getValue().get(0));
                    total.setFolderName(new File(folder.getKey()).getName());
                    total.setPictureCount(folder.getValue().size());
                    totals.add(total);
                    helper.childPathLists.add(folder.getValue());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(totals);
                    }
                });
            }
        }).start();
        return helper;
    }

    /** The picture paths of folder number index of the onSuccess list (an ArrayList). */
    public List<String> getChildPathList(int index) {
        return childPathLists.get(index);
    }
}
