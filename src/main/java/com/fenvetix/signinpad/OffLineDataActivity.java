package com.fenvetix.signinpad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.HttpXmlClient;
import com.beltevik.signin.common.ImageTools;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.bean.OffLineData;
import com.beltevik.signin.common.bean.OffLineImg;
import com.beltevik.signin.common.bean.SISFormBean2;
import com.fenvetix.signinforms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is designed for offline signin, users can upload the data and send
 * message to their email when they have network connection. - (offline)
 */
public class OffLineDataActivity extends BaseActivity {

	/**
	 * Sync walks offlineDataList one record at a time. It uploads that record's images in order,
	 * then posts its sign-in; once accepted, the record and its photos leave the device and the next
	 * record takes its place. data_index and img_index are the cursors, and imgSize is the image
	 * count of the current record.
	 */
	private Button bt_synchrodata;
	private TextView lb_offlineInfo;
	private List<OffLineData> offlineDataList;
	private List<OffLineImg> offlineImgList;
	private OffLineData offLD;
	private OffLineImg offLI;

	private int data_index;
	private int img_index;
	private String img_url;
	private int imgSize;

	private HttpUtil util = null;

	// handler for uploading images.
	private Handler handler_img = new Handler() {
		// Runs on the main thread after uploadImage's reply: what = 1 on code 205, when img_url holds
		// the URL that the background thread stored just before posting this message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				System.out.println("img_url = " + img_url);
				offLI.setImg_url(img_url);

				offlineImgList.add(offLI);
				img_index = img_index + 1;
				// Once every image of this record is uploaded, offLD is rebuilt and the sign-in is
				// sent. Otherwise the next image is read and uploaded.
				if (img_index >= imgSize) {
					// The encode/decode round trip gives a separate object, so formatBean's
					// changes to offLD don't alter the entry held in offlineDataList.
					offLD = JSON.decode(JSON.encode(offlineDataList
							.get(data_index)), OffLineData.class);
					formatBean();
					requestSignin(offLD);
				} else {
					offLI = offLD.getImgList().get(img_index);
					Bitmap signin_bitmap = ImageTools.getPhotoFromSDCard(
							Environment.getExternalStorageDirectory().getPath(),
							offLI.getImg_data());
					uploadImage(signin_bitmap);
				}
				break;
			case 0:
				// The upload failed: the sync stops here.
				dismissProgressDialog();
				sampleDialog(null, MessageUtil.MESG_0010);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// handler for request signin
	private Handler handler_signin = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");
					// Only 199 advances to the next record. 203, 500 and any other code leave the
					// sync where it stopped, close the progress dialog and report a server error.
					if (code != 199) {
						dismissProgressDialog();
						sampleDialog(null, MessageUtil.MESG_0010);
					}
					if (code == 203) {

					} else if (code == 500) {

					} else if (code == 199) {

						// The accepted record and its photos leave the device at once, so a later Sync
						// neither sends it again nor misses a photo of a record still stored.
						for (OffLineImg img : offLD.getImgList()) {
							ImageTools.deletePhotoAtPathAndName(Environment
									.getExternalStorageDirectory().getPath(), img.getImg_data());
						}
						offlineDataList.remove(data_index);
						getSharedInfo().putString(Constant.PREFS_OFF_LINE_DATA, JSON.encode(offlineDataList)).commit();
						lb_offlineInfo
								.setText("You have [ "
										+ offlineDataList.size()
										+ " ] offline signins stored on this device, please click 'Sync' to submit the offline signins to server. After the synchronisation is done, you can check those data in your reporting page.");
						if (data_index >= offlineDataList.size()) {
							// delete local offline data storage
							getSharedInfo().remove(Constant.PREFS_OFF_LINE_DATA).commit();

							lb_offlineInfo
									.setText("You have [ "
											+ 0
											+ " ] offline signins stored on this device, please click 'Sync' to submit the offline signins to server. After the synchronisation is done, you can check those data in your reporting page.");
							bt_synchrodata.setEnabled(false);
							dismissProgressDialog();
						} else {
							offLD = JSON.decode(JSON.encode(offlineDataList
									.get(data_index)), OffLineData.class);
							imgSize = offLD.getImgList().size();

							if (imgSize > 0) {
								// The image list and cursor are reset for each record, so URLs
								// from the previous record are not matched in formatBean.
								offlineImgList = new  ArrayList<OffLineImg>();
								img_index = 0;
								offLI = offLD.getImgList().get(img_index);
								Bitmap signin_bitmap = ImageTools
										.getPhotoFromSDCard(Environment
												.getExternalStorageDirectory()
												.getPath(), offLI.getImg_data());
								uploadImage(signin_bitmap);
							} else {
								offlineImgList = new ArrayList<OffLineImg>();
								formatBean();
								requestSignin(offLD);
							}

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressDialog();
					sampleDialog(null, MessageUtil.MESG_0010);
				}

				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_off_line_data);
		sampleActionBar("Offline Signins");

		initData();
		initView();
	}

	public void initData() {

		offlineDataList = new ArrayList<OffLineData>();
		// A missing or empty preference leaves an empty list, which disables the Sync button.
		String oldjson = getSharedPre().getString(Constant.PREFS_OFF_LINE_DATA, "");
		System.out.println("oldjson =" + oldjson);

		if (!Common.checkStringIsEmpty(oldjson)) {
			offlineDataList = JSON.decode(oldjson);
		}

	}

	public void initView() {

		bt_synchrodata = (Button) findViewById(R.id.btSynchrodata);
		lb_offlineInfo = (TextView) findViewById(R.id.textView1);

		if (offlineDataList.size() > 0) {
			bt_synchrodata.setEnabled(true);

			lb_offlineInfo
					.setText("You have [ "
							+ offlineDataList.size()
							+ " ] offline signins stored on this device, please click 'Sync' to submit the offline signins to server. After the synchronisation is done, you can check those data in your reporting page.");

			bt_synchrodata.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each click restarts from the first record and its first image.
					data_index = 0;
					img_index = 0;
					showProgressDialog();

					offLD = JSON.decode(JSON.encode(offlineDataList
							.get(data_index)), OffLineData.class);
					imgSize = offLD.getImgList().size();

					if (imgSize > 0) {
						offlineImgList = new ArrayList<OffLineImg>();
						offLI = offLD.getImgList().get(img_index);
						Bitmap signin_bitmap = ImageTools.getPhotoFromSDCard(
								Environment.getExternalStorageDirectory()
										.getPath(), offLI.getImg_data());
						uploadImage(signin_bitmap);
					} else {
						offlineImgList = new ArrayList<OffLineImg>();
						formatBean();
						requestSignin(offLD);
					}

				}
			});
		} else {
			bt_synchrodata.setEnabled(false);
		}

	}

	// upload image to backend.
	public void uploadImage(final Bitmap bitmap) {
		// The upload runs off the main thread. Code 205 posts what = 1 to handler_img; any other
		// code or an unparsable reply posts what = 0.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String str_json = HttpXmlClient.postImg(
						ApiUtil.getUploadImageApi(), bitmap);
				try {
					JSONObject jsonObject = new JSONObject(str_json);
					int code = jsonObject.getInt("code");
					if (code == 205) {

						img_url = jsonObject.getString("data");
						Message msg = new Message();
						msg.what = 1;
						handler_img.sendMessage(msg);
					} else {
						handler_img.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_img.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	// send signin request
	public void requestSignin(OffLineData old) {
		util = new HttpUtil();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("device_identifier", old.getDevice_identifier());
		paramMap.put("email", old.getUser_email());
		paramMap.put("sheet_rowkey", old.getSheet_rowkey());
		paramMap.put("sheet_data", old.getSheet_data());
		paramMap.put("sign_email", old.getSign_email());
		// Always asks the server to send the email.
		paramMap.put("send_email", "1");
		paramMap.put("sign_first_name", old.getSign_first_name());
		paramMap.put("sign_last_name", old.getSign_last_name());
		paramMap.put("is_check_out", old.getIs_check_out());
		paramMap.put("sign_time", old.getSign_time());

		// The reply arrives on handler_signin with what = 1; 440 and 441 report network errors.
		util.sendPostRequest(ApiUtil.getOfflineSignin(), paramMap, handler_signin, 1);

	}

	/**
	 * Builds sheet_data as a JSON map of form_id to value. Image and signature fields get the
	 * uploaded URL whose img_id equals their form_id. For example, a signature field "f2" with an
	 * uploaded image "f2" sends that image's URL instead of the local value. Email and first/last
	 * name fields are also copied onto offLD.
	 */
	public void formatBean() {

		Map<String, String> map = new HashMap<String, String>();
		for (SISFormBean2 sisfb : offLD.getFormList()) {
			// The stored value is put before the type check, so info_type fields still appear in
			// sheet_data with their own value.
			map.put(sisfb.getForm_id(), sisfb.getForm_value());
			if (!sisfb.getForm_type().equals(SISFormType.INFO)) {
				
				if (sisfb.getForm_type().equals(SISFormType.IMAGE_TYPE) || sisfb.getForm_type().equals(SISFormType.SIGNATURE)) {
					for (OffLineImg oli : offlineImgList) {
						if (oli.getImg_id().equals(sisfb.getForm_id())) {
								map.put(sisfb.getForm_id(), oli.getImg_url());
							
						}

					}
				}
				
				if (sisfb.getForm_type().equals(SISFormType.EMAIL_TYPE)) {
					offLD.setSign_email(sisfb.getForm_value());
				}

				if (sisfb.getForm_type().equals(SISFormType.INPUT_TYPE)) {
					// Labels are lower-cased first, so "First Name" and "FIRSTNAME" both match.
					String label = sisfb.getForm_label().toLowerCase();
					if (label.equals("first name") || label.equals("firstname")) {
						offLD.setSign_first_name(sisfb.getForm_value());
					}

					if (label.equals("last name") || label.equals("lastname")) {
						offLD.setSign_last_name(sisfb.getForm_value());
					}
				}

			}
		}

		offLD.setSheet_data(JSON.encode(map));

	}

}
