/*
 * Shows one image, taken from an imgUrl argument, over a dimmed backdrop with a save button.
 * onActivityCreated starts a Fresco load, and its controller listener enables the save button once
 * a final image has been set. Tapping the backdrop removes the fragment. Tapping save first sends
 * a request carrying storyId params, then, if the permission check passes, copies the image's file
 * from Fresco's main disk cache into the public Pictures folder. After the copy it triggers a
 * media scan, shows a toast, and on success closes itself through the backdrop branch of onClick.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class StoryGroupFragment extends Fragment implements View.OnClickListener {
	private Button saveBtn;
	private SimpleDraweeView groupDrawee;
	private String storyId;
	private String imgUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_story_group, container, false);
		// Black at alpha 80 out of 255, which is about 31% opacity.
		view.setBackgroundColor(Color.argb(80, 0, 0, 0));
		view.setClickable(true);
		view.setFocusable(true);
		// The root view is its own click target, and onClick tells it apart from the save button
		// by comparing against getView().
		view.setOnClickListener(this);
		
		groupDrawee = (SimpleDraweeView) view.findViewById(R.id.fragment_storyGroup_drawee);
		saveBtn = (Button) view.findViewById(R.id.fragment_storyGroup_btn);
		saveBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		storyId = bundle.getString("storyId");
		imgUrl = bundle.getString("imgUrl");
		
		BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id,
					ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				// With no image info the save button is left as it was.
				if (imageInfo == null) {
					return;
				}
				// saveBtn is nulled in onDestroyView, so an image that arrives after the view is
				// gone does not touch it.
				if (saveBtn != null) {
					saveBtn.setAlpha(1);
					saveBtn.setEnabled(true);
				}
			}
		};
		
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(imgUrl))
				.setControllerListener(controllerListener)
				.build();
		groupDrawee.setController(controller);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveBtn = null;
	}
	
	private void saveStoryGroupImg () {
		final Activity mActivity = getActivity();
		if (mActivity != null) {
			RequestService requestService = new RequestService(mActivity);
			// The request parameters are built only from storyId.
			Map<String, String> params = requestService.storyGroupParams(storyId);
			
			// notify the server of the save; the response is ignored
			CustomRequest mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", 
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
						}
					}, null, params);
			// The request is queued before the permission check, so it is sent even when no file
			// ends up saved.
			CustomApplication.getInstance().addRequestQueue(mRequest, Constant.IGNORE_QUEUE);
			
			PermissionUtils u = new PermissionUtils(mActivity);
			// Continues only when the permission helper returns true; otherwise nothing more
			// happens on this tap.
			if (u.activityRequestWriteSDCardPermissions()) {
				// Fresco's UI-thread immediate executor runs the task at once when already on the
				// UI thread and posts it otherwise, so the copy happens on the UI thread.
				UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
						// The key is the raw imgUrl string, so the lookup only finds a cache entry
						// stored under exactly that string.
						SimpleCacheKey key = new SimpleCacheKey(imgUrl);
						FileBinaryResource resource = (FileBinaryResource) fileCache.getResource(key);
						// No cached file (for example, an image that never finished loading) leads
						// to the failure toast.
						File file = resource == null ? null : resource.getFile();
						if (file == null) {
							new Tools().showSystemToast(getString(R.string.imageSavedFail));
							return;
						}
						
						boolean isSavedSuccess = false;
						long currentTime = System.currentTimeMillis();
						// Example: <external root>/Pictures/<current millis>.jpg, so each save
						// gets a new name.
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" 
						+ Environment.DIRECTORY_PICTURES + "/" + currentTime + ".jpg";
						try {
							InputStream is = new FileInputStream(file);
							FileOutputStream os = new FileOutputStream(path);
							byte[] b = new byte[1444];
							int len;
							while ((len = is.read(b)) != -1) {
								// Only the len bytes actually read are written, so the last
								// partial chunk is copied without padding.
								os.write(b, 0, len);
							}
							is.close();
							os.close();
							// Set only after both streams close without throwing; any exception
							// leaves the flag false.
							isSavedSuccess = true;
						} catch (Exception e) {
							
						}
						if (isSavedSuccess) {
							// The media scanner broadcast lets gallery apps see the new file.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
							Uri uri = Uri.fromFile(new File(path));  
							intent.setData(uri);  
							mActivity.sendBroadcast(intent);
							new Tools().showSystemToast(getString(R.string.imageSavedSuccess));
							// Passing the root view takes the backdrop branch of onClick, which
							// removes this fragment.
							StoryGroupFragment.this.onClick(StoryGroupFragment.this.getView());
						}else {
							new Tools().showSystemToast(getString(R.string.imageSavedFail));
						}
					}
				});
			}
		}		
	}

	@Override
	public void onClick(View view) {
		if (view == getView()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(this);
			// commitAllowingStateLoss avoids an exception if the tap is handled after state has
			// been saved.
			transaction.commitAllowingStateLoss();
		}else if (view == saveBtn) {
			saveStoryGroupImg();
		}
	}
}
