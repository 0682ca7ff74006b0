/*
 * Publishes a video file in two stages: it uploads the file to a storage service with a token,
 * then posts a feed record with the video's details. showLoading shows a progress popup and calls
 * fetchToken, and the token handler calls uploadFile. The upload's completion handler records
 * uploadSuccess and calls submitVideo, and a created feed opens its detail screen. Each failing
 * step that the code checks dismisses loadingPopup. Requests go into the activity's subscriptions,
 * and the upload configuration, manager and options are built once and reused.
 */
package com.pelmetro.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.Entity_FeedCreate_Video;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.video.VideoDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class VideoPublisher {
    private String fileName;
    private long duration;
    private String filePath;
    private BaseActivity activity;
    private Entity_FeedCreate_Video videoEntity;
    private long fileSize;
    private int type;
    private String videoPath;
    private PopupWindow loadingPopup;
    /**
     * Read by the upload's cancellation signal, so setting it true tells the upload library to
     * stop the transfer.
     */
    boolean cancelled;
    private com.qiniu.android.storage.UploadOptions uploadOptions;
    private com.qiniu.android.storage.Configuration uploadConfig;
    private com.qiniu.android.storage.UploadManager uploadManager;
    /**
     * Set by the upload completion handler; submitVideo does nothing unless it is true.
     */
    private boolean uploadSuccess;

    /**
     * filePath is the file that gets uploaded, and videoPath is the local file attached to the
     * feed request. fileName serves as both the storage key and the tail of the video address.
     */
    public VideoPublisher(BaseActivity activity, String filePath, String fileName, long duration, long fileSize, int type,String videoPath,PopupWindow loadingPopup) {
        this.activity=activity;
        cancelled = false;
        this.fileName = fileName;
        this.filePath = filePath;
        this.duration = duration;
        this.fileSize = fileSize;
        this.type = type;
        this.videoPath = videoPath;
        this.loadingPopup=loadingPopup;
    }

    private void uploadFile(String token) {

        // 设置断点记录文件
        if (uploadConfig == null) {
            try {
                // Keeps progress records under the app's files directory, so an interrupted upload
                // can resume from its last completed part.
                uploadConfig = new com.qiniu.android.storage.Configuration.Builder().recorder(new com.qiniu.android.storage.persistent.FileRecorder(activity.getFilesDir() + "/QiniuAndroid"), new com.qiniu.android.storage.KeyGenerator() {

                    @Override
                    public String gen(String key, File file) {
                        // Used if hashing fails; a time-based name never matches an earlier
                        // record, so the upload starts over.
                        String recorderKey = System.currentTimeMillis() + ".progress";
                        try {
                            // The record name hashes the path and last-modified time, so an
                            // unchanged file finds its old record and an edited file gets a new
                            // one.
                            recorderKey = com.qiniu.android.utils.UrlSafeBase64.encodeToString(sha1(file.getAbsolutePath()
                                    + ":" + file.lastModified()))
                                    + ".progress";
                        } catch (NoSuchAlgorithmException e) {
                            LogUtils.logObject(e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.logObject(e.getMessage());
                        }
                        return recorderKey;
                    }
                }).build();
            } catch (IOException e) {
                LogUtils.logObject("IO的异常");
                e.printStackTrace();
            }
        }


        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        if (uploadManager == null) {
            uploadManager = new com.qiniu.android.storage.UploadManager(uploadConfig);
        }

        //设置上传的一些参数
        if (uploadOptions == null) {
            uploadOptions = new com.qiniu.android.storage.UploadOptions(null, null, false,
                    new com.qiniu.android.storage.UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            // Prints only the whole-percent part: 0.4567 becomes 45.67 and prints
                            // "45".
                            double d = percent * 100;
                            String percentText = String.valueOf(d);

                            String[] numStrs = percentText.split("\\.");

                            System.out.println(numStrs[0]);
                        }
                    }, new com.qiniu.android.storage.UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return cancelled;
                        }
                    }
            );
        }


        // These checks come after the lazy setup above, so the shared config and options exist
        // even when this call returns early.
        if (token == null) {
            LogUtils.logObject("上传凭证为空!");
            if(loadingPopup!=null){loadingPopup.dismiss();}
            return;
        }

        if (filePath == null){
            LogUtils.logObject("路径为空!");
            if(loadingPopup!=null){loadingPopup.dismiss();}
            return;
        }


        if (fileName == null) {
            LogUtils.logObject("文件名为空!");
            if(loadingPopup!=null){loadingPopup.dismiss();}
            return;
        }

        // The completion handler runs on both success and failure, and only a response that
        // reports OK leads on to submitVideo.
        uploadManager.put(filePath, fileName, token, new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo response, JSONObject jsonObject) {
                LogUtils.logObject(response.toString());
                uploadSuccess = response.isOK();
                LogUtils.logObject("上传的结果为:"+uploadSuccess);
                if (uploadSuccess) {
                    submitVideo();
                }else if(loadingPopup!=null){
                    loadingPopup.dismiss();
                }
            }
        }, uploadOptions);
    }

    private RequestBody toTextBody(String string) {
        // Each plain form field goes out as a text/plain part.
        return RequestBody.create(MediaType.parse("text/plain"), string);
    }

    public Entity_FeedCreate_Video getVideoEntity() {
        return videoEntity;
    }

    /**
     * Finishes the given activity after starting the detail screen, so going back skips the
     * publishing screen.
     */
    public void openDetail(Activity activity, long feedId) {
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("intent_id", feedId);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Optional metadata. It must be set before the upload completes, because submitVideo reads it
     * then.
     */
    public void setVideoEntity(Entity_FeedCreate_Video videoEntity) {
        this.videoEntity = videoEntity;
    }


    /**
     * Returns the 20-byte SHA-1 digest of the UTF-8 bytes of content.
     */
    public byte[] sha1(String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] data = content.getBytes("utf-8");
        MessageDigest digest = MessageDigest.getInstance("sha1");

        return digest.digest(data);
    }

    public void showLoading(){
        // Replaces any popup passed to the constructor with one anchored to the activity's rl_main
        // view, then starts the token request.
        loadingPopup = MiscUtils.showLoadingPopup(activity, "正在发布", activity.findViewById(R.id.rl_main));
        fetchToken();
    }

    public void fetchToken(){
        activity.subscriptions.add(FeedRequests.getToken()
                .subscribe(new ResultSubscriber() {
                    // A null token ends the flow with the popup dismissed.
                    public void onTokenReceived(String token) {
                        if(token!=null) {
                            uploadFile(token);
                        } else if(loadingPopup!=null){
                            loadingPopup.dismiss();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        ToastUtils.show(activity,"获取Token信息失败,请重新获取!");
                        if(loadingPopup!=null){loadingPopup.dismiss();}


                    }

                    @Override
                    public void onSuccess(Object obj) {
                        onTokenReceived((String) obj);
                    }
                }));
    }

    public void submitVideo(){

        if (uploadSuccess) {
            File videoFile = new File(videoPath);

            Map<String, RequestBody> map = new HashMap<>();

            Entity_FeedCreate_Video videoEntity = getVideoEntity();

            // The address is built from the same key the upload used.
            String videoUrl = "http://videos.example/"+fileName;

            map.put("videoDuration", toTextBody(String.valueOf(duration)));
            map.put("videoSize", toTextBody(String.valueOf(fileSize)));
            map.put("videoUrl", toTextBody(videoUrl));
            map.put("contentType", toTextBody("2"));

            // The key closes the quoted field name and appends a filename attribute. When a
            // multipart encoder quotes the key, the file part is named filesUpload and carries the
            // local file's name.
            map.put("filesUpload\";filename=\"" + videoFile.getName(), RequestBody.create(MediaType.parse("image/png"), videoFile));


            // Without an entity, only duration, size, video address, content type and the file are
            // sent; each metadata field is added only when present.
            if (videoEntity != null) {
                //feedTopicIds键值对
                if (videoEntity.getFeedTopicIds() != null) {
                    map.put("feedTopicIds", toTextBody(videoEntity.getFeedTopicIds()));
                }
                //内容键值对
                if (videoEntity.getContent() != null) {
                    map.put("content", toTextBody(videoEntity.getContent()));
                }
                //tags
                String tags = videoEntity.getTags();
                if (!TextUtils.isEmpty(tags)) {
                    map.put("tags", toTextBody(tags));
                }
                //地址
                String address = videoEntity.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    map.put("address", toTextBody(address));
                }
                //经纬度lat
                double lati = videoEntity.getLat();
                // NaN coordinates are left out of the request.
                if (!Double.isNaN(lati)) {
                    map.put("lat", toTextBody(String.valueOf(lati)));
                }
                //经纬度lng
                double lng = videoEntity.getLng();
                if (!Double.isNaN(lng)) {
                    map.put("lng", toTextBody(String.valueOf(lng)));
                }
                //分享设置
                String shareSet = videoEntity.getShareSet();
                if (!TextUtils.isEmpty(shareSet)) {
                    map.put("shareSet", toTextBody(shareSet));
                }
            }

            activity.subscriptions.add(FeedRequests.createFeed(map)
                    .subscribe(new ResultSubscriber() {
                        public void onFeedSubmitted(final Feed feed) {

                                ToastUtils.show(activity, "视频信息提交成功了!");
                            if(loadingPopup!=null){loadingPopup.dismiss();}
                                // Uses the created feed's id and also finishes the publishing
                                // activity.
                                openDetail(activity, feed.getId());

                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Hands the error to RxJava's global error handler before logging,
                            // closing the popup and telling the user.
                            rx.plugins.RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
                            LogUtils.logObject("返回的错误信息为:" + e.getMessage());
                            e.printStackTrace();
                            if(loadingPopup!=null){loadingPopup.dismiss();}

                            ToastUtils.show(activity, "提交数据失败了,请重新提交!");
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            onFeedSubmitted((Feed) obj);
                        }
                    }));

        }

    }
}
