/*
 * Shows a promotion sharing screen: a fragment chosen by the isPromote extra, the user's promoter
 * link as underlined text and as a QR code, and actions to share or copy that link. onCreate reads
 * the extra, finds the views and adds the fragment, binds clicks, and only then requests the link,
 * since the response callbacks write to linkText, qrCodeView and resources, which setupViews
 * fills. All three click actions compare linkText with the official_web_site_url string and act
 * only when it differs. When it is equal, a QR tap retries the request instead. The QR bitmap is
 * kept in a field for the fullscreen dialog and recycled in onDestroy.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.SharePoliteFragment;
import com.talrivex.magnifier.fragment.discovery.PromoterFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.TextHelper;
import unnamed.QrCodeEncoder;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PromoteSharingActivity extends BaseActivity implements View.OnClickListener {

	private Resources resources;
	/**
	 * 3 合伙人 其他 分享有礼 -1：默认
	 */
	private int promoteType = -1;
	/**
	 * Extra key read by parseIntent. Value 3 selects PromoterFragment; any other value, including
	 * the default -1, selects SharePoliteFragment.
	 */
	public static final String isPromoteExtra = "isPromote";

	private ImageView qrCodeView;
	/**
	 * Set by a successful load and shown again in the fullscreen dialog. It stays null until
	 * encoding succeeds.
	 */
	private Bitmap qrBitmap = null;
	private TextView linkText ;
	private TitleBar titleBar ;
	private FrameLayout fragmentContainer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote_sharing);
		parseIntent();
		setupViews();
		bindClickListeners();
		loadPromoterUrl();
	}

	private void parseIntent(){
		promoteType = getIntent().getIntExtra(isPromoteExtra, -1);
	}

	/**
	 * Requests the promoter link with the session token. On both success and error the progress
	 * dialog is closed and qrCodeView is re-enabled, undoing the disable done by a retry tap.
	 */
	private void loadPromoterUrl() {
		showProgressDialog();
		new RequestBuilder()
				.url(ApiUrls.buildUrl("/promote/getPromoterUrl"))
				.param("token", (Object) UserSession.getInstance().getToken())
				.responseType(new TypeToken<Response<String>>() {}.getType())
				.listener(new Callbacks.ResponseListener<Response<String>>() {
					@Override
					public void onResponse(Response<String> response) {
						dismissProgressDialog();
						qrCodeView.setEnabled(true);
						if (response.isSuccess()) {
							linkText.setText(response.getData());
							try {
								// The launcher icon is passed with the link to QrCodeEncoder. A
								// WriterException is only printed, leaving qrBitmap and the shown
								// image as they were.
								qrBitmap = QrCodeEncoder.encodeBitmap(response.getData(), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher), BarcodeFormat.QR_CODE);
								if (qrBitmap != null) {
									qrCodeView.setImageBitmap(qrBitmap);
								}
							} catch (WriterException e) {
								e.printStackTrace();
							}
						} else {
							// A failed response leaves linkText unchanged and shows the reload
							// image, so the next QR tap retries while linkText still equals
							// official_web_site_url.
							showReloadIcon();
							ToastHelper.showGravityToast(response.getMsg());
						}
					}
				}).errorListener(new VolleyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissProgressDialog();
						showReloadIcon();
						qrCodeView.setEnabled(true);
					}
				}).build().execute(getRequestTag());
	}

	private void showReloadIcon(){
		Drawable reloadIcon = resources.getDrawable(R.drawable.qr_reload);
		qrCodeView.setImageDrawable(reloadIcon);
	}

	private void setupViews() {
		resources = getResources();
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_promote) ;
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		/**
		 * 说明：根据是否是合伙人显示不同的fragment
		 */
		if (promoteType==3){
			// Partner mode: the title bar's right text opens MoneyDescriptionActivity.
			final PromoterFragment promoterFragment = new PromoterFragment() ;
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_promote, promoterFragment).commit();
			titleBar.setTitle(getString(R.string.cainiu_partner));
			titleBar.setRightText(getString(R.string.money_description), new TitleBar.OnRightTextClickListener() {
				@Override
				public void onRightTextClick(View backButton) {
					if (null != promoterFragment){
						startActivity(new Intent(PromoteSharingActivity.this, MoneyDescriptionActivity.class));
					}
				}
			});

		}else {
			// Other modes: the right text opens PromoterApplyActivity with getCompletedFlags from
			// this fragment, which that activity reads as a boolean array and checks for four
			// entries.
			final SharePoliteFragment sharePoliteFragment = new SharePoliteFragment() ;
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_promote, sharePoliteFragment).commit();

			titleBar.setTitle(resources.getString(R.string.share_polite));
			titleBar.setRightText(resources.getString(R.string.promote_sharing), new TitleBar.OnRightTextClickListener() {
				@Override
				public void onRightTextClick(View backButton) {
					if (null != sharePoliteFragment){
						Intent intent = new Intent(PromoteSharingActivity.this, PromoterApplyActivity.class);
						intent.putExtra(PromoterApplyActivity.shareTaskStatusExtra, sharePoliteFragment.getCompletedFlags()) ;
						startActivity(intent);
					}
				}
			});
		}

		linkText = (TextView) findViewById(R.id.tv_share_links);
		linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode_share);
	}

	private void bindClickListeners() {
		findViewById(R.id.layout_share_links).setOnClickListener(this);
		findViewById(R.id.layout_share_friend).setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_qrcode_share:
				// When linkText differs, a tap opens the fullscreen QR dialog, but only if a
				// bitmap exists. When it is equal, the view is disabled before reloading, so
				// repeated taps cannot start parallel requests until a callback re-enables it.
				if (!linkText.getText().toString().equals(getString(R.string.official_web_site_url))) {
					if (qrBitmap != null) {
						View qrLayout = getLayoutInflater().inflate(R.layout.layout_qrcode, null);
						ImageView qr = (ImageView) qrLayout.findViewById(R.id.iv_qrcode);
						qr.setImageBitmap(qrBitmap);

						AlertDialog dialog2 = new AlertDialog(this, R.style.Dialog_Fullscreen);
						dialog2.setContentView(qrLayout);
						if (dialog2.isShowing() == false) {
							dialog2.show();
						}
					}
				} else {
					qrCodeView.setEnabled(false);
					loadPromoterUrl();
				}
				break;
			case R.id.layout_share_friend:
				if (!linkText.getText().toString().equals(getString(R.string.official_web_site_url))) {
					String linkUrl = linkText.getText().toString() ;
					// Shares a fixed title and a message with the link appended, plus the link
					// itself as the target URL.
					ShareUtil.getInstance()
							.setShareContent("我已经领了50元现金，再送50元给你！", "下载就能赚钱，你不试试看？" + linkUrl, linkUrl)
							.share(PromoteSharingActivity.this);
				}
				break;
			case R.id.layout_share_links:
				if (!linkText.getText().toString().equals(getString(R.string.official_web_site_url))) {
					// Copies the shown link and confirms with a toast.
					TextHelper.copyToClipboard(PromoteSharingActivity.this, linkText.getText().toString());
					ToastHelper.showGravityToast("复制成功");
				}
				break;
			default:break;
		}



	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check and the null reset keep a second recycle from happening.
		if (qrBitmap != null && !qrBitmap.isRecycled()) {
			qrBitmap.recycle();
			qrBitmap = null;
		}
	}
}
