/*
 * Backend stand-in (test code): stands in for the app's backend server. Image uploads
 * (multipart, file part "image"): the bytes are kept in memory and the stored URL is answered.
 */
package com.galravia.server;

public final class UploadActs extends ActGroup {

    public UploadActs(Store store) {
        super(store);
        on("uploadImage", this::store);
        on("feedbackImage", this::store); // feedback and message images
        on("talkImage", this::store);
        on("uploadAvatar", call -> {
            Store.User user = user(call);
            String url = store(call);
            user.avatar = url;
            return url;
        });
    }

    /** Stores the first "image" part under a new name; data = its URL on this server. */
    private String store(HttpCall call) {
        user(call);
        if (call.files.isEmpty()) {
            throw fail("请选择要上传的图片");
        }
        String type = call.fileTypes.get(0);
        String name = store.nextId() + (type.contains("gif") ? ".gif" : ".jpg");
        store.uploads.put(name, call.files.get(0));
        store.uploadTypes.put(name, type);
        return call.origin() + BackendServer.UPLOADS + name;
    }
}
