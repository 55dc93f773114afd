/*
 * Backend stand-in (test code): stands in for the video platform that posts embed videos from
 * (service.YOUKUVideoService, SpecificRequest.videoUriService; api/misc.md), served by the backend
 * stand-in under the platform's own paths. An upload needs an access token that the backend's
 * videoToken act handed out; the video is kept in memory under a new id.
 */
package com.galravia.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class VideoPlatform {

    static final String UPLOAD = "/uploads/upload.json";
    static final String SHOW = "/videos/show.json";
    static final String VIDEOS = "/videos/";

    private final Store store;

    public VideoPlatform(Store store) {
        this.store = store;
    }

    boolean serves(String path) {
        return path.equals(UPLOAD) || path.startsWith(VIDEOS);
    }

    /** upload.json: the file is the raw body; show.json: a video's thumbnail; /videos/id: the video. */
    void show(HttpCall call) throws IOException {
        if (call.path.equals(UPLOAD)) {
            if (!store.videoTokens.containsKey(call.param("access_token"))) {
                error(call, 401, "access token invalid");
            } else if (call.body.length == 0) {
                error(call, 400, "empty file");
            } else {
                String id = "X" + store.nextId();
                store.videos.put(id, call.body);
                call.sendJson(Json.obj("video_id", id));
            }
        } else if (call.path.equals(SHOW)) {
            if (store.videos.containsKey(call.param("video_id"))) {
                // The platform makes no frames here: the thumbnail is the video itself.
                call.sendJson(Json.obj("id", call.param("video_id"), "thumbnail", call.origin() + VIDEOS + call.param("video_id")));
            } else {
                error(call, 404, "video not found");
            }
        } else if (store.videos.containsKey(call.path.substring(VIDEOS.length()))) {
            call.send(200, "video/mp4", store.videos.get(call.path.substring(VIDEOS.length())));
        } else {
            error(call, 404, "video not found");
        }
    }

    private static void error(HttpCall call, int status, String description) throws IOException {
        call.send(status, "application/json; charset=utf-8",
                Json.write(Json.obj("error", Json.obj("code", status, "description", description))).getBytes(StandardCharsets.UTF_8));
    }
}
