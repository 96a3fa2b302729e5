/*
 * Collects feedback text and up to eight photos and posts them to the server. Photos come from the
 * camera, compressed before they are added, or from the picker, and land in selectedImages, which
 * PhotoGridAdapter draws with a trailing add cell while fewer than eight exist. With no photos,
 * submitting posts the text at once; with photos, an AsyncTask first uploads the files and passes
 * the data it gets back into submitFeedback as imageUrl. Each resume also asks the server whether
 * replies exist and shows or hides a tip marker. feedbackId, read from the launching intent, is
 * sent with the submission.
 */
package com.talrivex.magnifier.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.news.NewShowImageActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.utils.imagepicker.PhotoPickActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.InputViewUtil;
import unnamed.EmojiInputFilter;
import unnamed.FileUtils;
import unnamed.HttpUtil;
import unnamed.ImageCompressor;
import unnamed.PhotoSelectPopupWindow;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

//意见反馈
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult matches to tell the camera result from the picker
     * result.
     */
    private static final int REQUEST_CAMERA = 10000;
    private static final int REQUEST_PICK_PHOTO = 10001;
    private static final int REQUEST_CODE_OTHER = 10002;
    private EditText contentEdit;
    private Button submitButton;
    private TextView wordCountView;
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private ImageView backButton;
    private ImageView firstAddButton;
    private PhotoSelectPopupWindow photoPopup;
    /**
     * File URI the camera writes to. It is saved in onSaveInstanceState and restored in onCreate
     * because the activity can be recreated while the camera is in front, and the camera result
     * then falls back to this URI.
     */
    private Uri cameraImageUri;
    /**
     * Absolute paths of the chosen photos. The grid, the image viewer and the upload loop all read
     * this list, and its size caps further picks at 8.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private RelativeLayout replyRecordLayout;
    private FrameLayout feedbackListLayout;
    private View msgTipView;
    /**
     * Extra keys used to launch the image viewer.
     */
    private String imageListKey = "mImgList";
    private String positionKey = "position";
    /**
     * onCreate overwrites this with the FEEDBACKID extra, which is null when the screen is opened
     * through start().
     */
    private String feedbackId = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id given here is sent back with the submission as feedbackId.
     */
    public static void startWithFeedbackId(Context context, String feedbackId) {
        Intent intent = new Intent(context, FeedbackActivity.class).putExtra("FEEDBACKID", feedbackId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target first so that a result delivered after recreation still finds
        // the photo file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        parserIntent(getIntent());
        initData();
        // initViews creates photoPopup, so the popup listeners below can only be set after this
        // call.
        initViews(R.layout.activity_feedback);
        setListeners();
        feedbackId = getIntent().getStringExtra("FEEDBACKID");

        photoPopup.setOnTakePhotoListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                takePhoto();
            }
        });

        photoPopup.setOnAlbumListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                // The picker is allowed only the remaining slots; with 3 photos chosen it allows 5
                // more.
                PhotoPickActivity.start(FeedbackActivity.this, REQUEST_PICK_PHOTO,
                        8 - selectedImages.size());
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Creates a file for the camera to write into and passes its URI as EXTRA_OUTPUT. If the file
     * cannot be created, the IOException is printed and the camera is not opened.
     */
    protected void takePhoto() {
        // 系统常量， 启动相机的关键
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = FileUtils.createImageFile("feedback");
            cameraImageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            startActivityForResult(openCameraIntent, REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void setListeners() {
        submitButton.setOnClickListener(this);
        replyRecordLayout.setOnClickListener(this);
        feedbackListLayout.setOnClickListener(this);
        firstAddButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (content.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (content.length() < 450) {
                    if (wordCountView.getVisibility() == View.VISIBLE) {
                    }
                    submitButton.setEnabled(true);
                } else if (content.length() >= 450) {
                    if (wordCountView.getVisibility() == View.GONE) {
                    }
                    submitButton.setEnabled(true);
                }

                // The counter uses the trimmed length, so 120 trimmed characters show 880
                // remaining. The LengthFilter caps the raw text at 1000, so the figure never goes
                // below 0.
                wordCountView.setText("最多输入" + (1000 - content.length()) + "个字");
            }
        });

        final InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Shows the soft keyboard when the field gains focus and hides it when focus leaves.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    imm.showSoftInput(contentEdit, 0);
                } else {
                    imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        msgTipView = findViewById(R.id.btn_msg_tip);
        contentEdit = (EditText) findViewById(R.id.ed_feedback);
        submitButton = (Button) findViewById(R.id.btn_submit_comments);
        replyRecordLayout = (RelativeLayout) findViewById(R.id.reply_record_layout);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        // EmojiInputFilter runs first, then LengthFilter caps the raw text at 1000 characters, the
        // figure the counter subtracts from.
        contentEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(1000)});
        photoGrid = (GridView) findViewById(R.id.gv_photo);
        photoGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        firstAddButton = (ImageView) findViewById(R.id.iv_first_add);
        backButton = (ImageView) findViewById(R.id.btn_back);
        feedbackListLayout = (FrameLayout) findViewById(R.id.feedback_list);
        photoPopup = new PhotoSelectPopupWindow(this);
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        photoAdapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A position past the chosen photos is the add cell and opens the photo source
                // popup. With 8 photos there is no add cell, so every tap opens the viewer with
                // the whole list and the tapped index.
                if (i >= selectedImages.size() && selectedImages.size() != 8) {
                    photoPopup.showAnimated(getWindow().getDecorView());
                } else {
                    Intent intent = new Intent(FeedbackActivity.this, NewShowImageActivity.class);
                    intent.putExtra(imageListKey, selectedImages);
                    intent.putExtra(positionKey, i);
                    startActivity(intent);
                }
                hideKeyboard();
            }
        });

        // Sets the initial state: with no photos only the standalone add button shows and the grid
        // is hidden.
        refreshPhotoGrid();
    }

    private void hideKeyboard() {
        InputViewUtil.hideSoftInput(FeedbackActivity.this, getWindow().getDecorView().getWindowToken());
    }

    /**
     * Swaps between the standalone add button and the grid; the grid appears once at least one
     * photo exists.
     */
    private void refreshPhotoGrid() {
        if (selectedImages.size() > 0) {
            photoGrid.setVisibility(View.VISIBLE);
            firstAddButton.setVisibility(View.GONE);
        } else {
            firstAddButton.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
        }
    }

    /**
     * imgUrl is the data returned by the upload, or null when no photos were attached, in which
     * case imageUrl is left out of the body. A successful response shows a toast and closes the
     * screen, a failed one shows the server message, and a null response is ignored.
     */
    private void submitFeedback(final Object imgUrl) {
        String url = ApiUrls.getBaseUrl() + "/lt-interface/api/feedback/submit";
        Type type = new TypeToken<Response<String>>() {
        }.getType();
        String content = contentEdit.getText().toString();
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("token", UserSession.getInstance().getToken());
        bodyParams.put("content", content);
        bodyParams.put("feedbackId", feedbackId);

        if (imgUrl != null) {
            bodyParams.put("imageUrl", imgUrl);
        }

        RequestBuilder builder = new RequestBuilder()
                .url(url)
                .responseType(type)
                .params(bodyParams)
                .listener(new Callbacks.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                ToastHelper.showGravityToast("意见反馈已提交，请耐心等待！");
                                finish();
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(true));
        builder.build().send(getRequestTag());
    }

    /**
     * Asks whether the user's feedback has replies. A positive replyNum shows the tip marker;
     * zero, an unsuccessful response, missing data or a network error hides it.
     */
    private void checkReplies() {
        RequestBuilder builder = new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/feedback/replyYes"))
                .responseType(new TypeToken<Response<JsonObject>>() {
                }.getType())
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        msgTipView.setVisibility(View.GONE);
                    }
                })
                .listener(new Callbacks.ResponseListener<Response<JsonObject>>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        if (response.isSuccess() && response.hasData()) {
                            JsonObject jsonObject = response.getData();
                            int replyNum = jsonObject.get("replyNum").getAsInt();
                            if (replyNum > 0) {
                                msgTipView.setVisibility(View.VISIBLE);
                            } else {
                                msgTipView.setVisibility(View.GONE);
                            }
                        } else {
                            msgTipView.setVisibility(View.GONE);
                        }
                    }
                });
        builder.build().send(getRequestTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from the feedback list refreshes the marker.
        checkReplies();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_comments:
                submit();
                break;
            case R.id.feedback_list:
                FeedbackListActivity.start(FeedbackActivity.this);
                break;
            case R.id.iv_first_add:
                photoPopup.showAnimated(getWindow().getDecorView());
                hideKeyboard();
                break;
            case R.id.btn_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera or picker leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            // For request code 2027, the code is passed on as this activity's result code with the
            // same data, and the screen finishes.
            if (2027 == requestCode) {
                setResult(requestCode, data);
                finish();
            }
            if (REQUEST_PICK_PHOTO == requestCode) {
                if (data != null) {
                    ArrayList<String> photoList =
                            data.getStringArrayListExtra("select_photo_list");

                    addPhotos(photoList);
                }
            } else if (REQUEST_CAMERA == requestCode) {
                // Some camera apps return the image URI in data; otherwise the photo is read back
                // from the file named by cameraImageUri.
                if (data != null && data.getData() != null) {
                    compressAndAddPhoto(FileUtils.getPath(this, data.getData()));
                } else {
                    String imagePath = FileUtils.getPath(this, cameraImageUri);
                    compressAndAddPhoto(imagePath);
                }
            }
        }
    }

    /**
     * Appends the picker's paths, resets the adapter on the grid and then updates which of the
     * grid and the add button is visible.
     */
    private void addPhotos(ArrayList<String> photos) {
        selectedImages.addAll(photos);
        photoAdapter.notifyDataSetChanged();
        photoGrid.setAdapter(photoAdapter);
        refreshPhotoGrid();
    }

    /**
     * The compressed file's path, not the original's, is appended once onCompressed fires, and the
     * adapter is reattached so the grid redraws with the new count.
     */
    private void compressAndAddPhoto(String imagePath) {
        ImageCompressor
                .with(this)
                .load(new File(imagePath))
                .quality(3)
                .listener(new ImageCompressor.CompressListener() {
                    @Override
                    public void onCompressed(File file) {
                        selectedImages.add(file.getAbsolutePath());
                        photoGrid.setAdapter(photoAdapter);
                        photoAdapter.notifyDataSetChanged();
                        refreshPhotoGrid();
                    }
                })
                .start();
    }


    /**
     * With no photos, the text is posted directly. Otherwise the upload runs off the main thread,
     * and its parsed response decides whether submitFeedback runs.
     */
    private void submit() {
        if (selectedImages.size() == 0) {
            submitFeedback(null);
        } else {
            // Upload the images first, then submit the feedback with the returned image data
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("token", UserSession.getInstance().getToken());

                    // Files are sent under keys numbered from 1 in list order, so three photos
                    // give imageFile1, imageFile2 and imageFile3.
                    int indexer = 0;
                    for (String str : selectedImages) {
                        params.put("imageFile" + ++indexer, new File(str));
                    }

                    try {
                        // The token is sent along with the files. A timeout or other IO error is
                        // printed and null is returned, which Gson parses to a null response that
                        // onPostExecute reports as a failure.
                        return HttpUtil.postRequest(
                                ApiUrls.buildUrl("/lt-interface" +
                                        "/fileUploadapi/lt-interface/api/feedback/upload"),
                                params);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // Runs on the main thread, so the dialog is dismissed before the result
                    // decides between submitting and a toast.
                    dismissProgressDialog();

                    Response<JsonElement> response = new Gson().fromJson(
                            s, new TypeToken<Response<JsonElement>>() {
                            }.getType());

                    if (response != null) {
                        if (response.isSuccess()) {
                            // The upload's data element, whatever its JSON shape, becomes the
                            // imageUrl value of the feedback request.
                            submitFeedback(response.getData());
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    } else {
                        ToastHelper.showGravityToast("提交失败！");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
        }
    }

    /**
     * Caches a cell's photo and remove-button views so that getView can reuse them from the view's
     * tag.
     */
    class PhotoViewHolder {
        ImageView photoView, clearView;

        public PhotoViewHolder(View itemView) {
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            clearView = (ImageView) itemView.findViewById(R.id.iv_clear);
        }
    }

    public class PhotoGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * One extra cell is added for the add tile while fewer than 8 photos exist, so 3 photos
         * give 4 cells; at 8 the add tile disappears.
         */
        @Override
        public int getCount() {
            int count = selectedImages.size();

            // 最多选取8张图片
            if (count < 8) {
                return count + 1;
            } else {
                return 8;
            }
        }

        @Override
        public Object getItem(int i) {
            return selectedImages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles cells through the holder stored in the tag. The remove listener is set again on
         * each bind so that it captures the current position, and removing a photo redraws the
         * grid.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            PhotoViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.gridview_item_feedback, viewGroup, false);
                holder = new PhotoViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }
            bindItem(holder, position);

            holder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedImages.remove(position);
                    notifyDataSetChanged();

                }
            });

            return view;
        }

        /**
         * Photo positions load the path with Glide and show the remove button; the position after
         * them is the add tile, with the remove button hidden.
         */
        private void bindItem(PhotoViewHolder holder, int position) {
            if (position < selectedImages.size()) {
                holder.clearView.setVisibility(View.VISIBLE);
                String selectedImageUri = selectedImages.get(position);
                Glide.with(context).load(selectedImageUri).into(holder.photoView);
            } else {
                holder.photoView.setImageResource(R.drawable.ic_feedback_add);
                holder.clearView.setVisibility(View.GONE);
            }
        }
    }
}
