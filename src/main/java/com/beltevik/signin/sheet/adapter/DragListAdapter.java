/*
 * Builds the rows of a form sheet list, one layout per field type, and keeps each row bound to a
 * SISFormBean in the shared arrayTitles list. getView reads the public isEdit and isHidden flags
 * to pick a mode: in fill mode the inputs write straight into the bean, and in edit mode an edit
 * button sends the position to the owning EditSheetActivity for editing or deletion. A drag view
 * drives reordering through setInvisiblePosition, setLastFlag, setHeight and exchange, while
 * copyList and pastList save and restore the order through mCopyList. Signatures are drawn in a
 * dialog, then uploaded on a worker thread, or saved locally as OffLineImg records when offline.
 */
package com.beltevik.signin.sheet.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.HttpXmlClient;
import com.beltevik.signin.common.ImageIndex;
import com.beltevik.signin.common.ImageTools;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.bean.OffLineImg;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.sheet.EditSheetActivity;
import com.beltevik.signin.sheet.view.DialogListener;
import com.beltevik.signin.sheet.view.WritePadDialog;
import com.fenvetix.signinforms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class DragListAdapter extends BaseAdapter {
	/**
	 * Receives the IME Done action from input, time and date rows. It must be set before a user
	 * can press Done in one of those rows, since their listeners call it without a null check.
	 */
	ActionPerformed mActionPerformed;

	public ActionPerformed getmActionPerformed() {
		return mActionPerformed;
	}

	public void setmActionPerformed(ActionPerformed mActionPerformed) {
		this.mActionPerformed = mActionPerformed;
	}

	/**
	 * common variable
	 */
	private Calendar c;
	/**
	 * Row height in pixels, set by setHeight; getView shifts rows by this distance while a drag is
	 * in progress.
	 */
	private int height;

	/**
	 * DragListView's field
	 */
	private int invisilePosition = -1;
	private boolean isChanged = true;
	/**
	 * When true, the row at invisilePosition is drawn normally instead of being blanked.
	 */
	private boolean ShowItem = false;

	/**
	 * Snapshot of arrayTitles made by copyList and written back by pastList. It holds the same
	 * bean objects, not copies, so field values edited in either list show in both; only the order
	 * can differ.
	 */
	private ArrayList<SISFormBean> mCopyList = new ArrayList<SISFormBean>();

	private Context context;

	/**
	 * The list the adapter reads from and reorders in place. The constructor keeps the caller's
	 * list itself, so changes made through exchange, addDragItem or pastList are seen by the
	 * caller too.
	 */
	private List<SISFormBean> arrayTitles;
	/**
	 * Receives one OffLineImg record for each signature saved to storage while offline.
	 */
	private List<OffLineImg> arrayOffImg;

	private boolean isSameDragDirection = true;
	/**
	 * Drag direction set by setLastFlag: 1 shifts rows after invisilePosition up by height, 0
	 * shifts rows before it down, and -1 shifts nothing.
	 */
	private int lastFlag = -1;
	private int dragPosition = -1;

	private static final String TAG = "DragListAdapter";
	
	/**
	 * The context cast to the activity that handles editing, deleting, picture results and message
	 * dialogs; the constructor throws ClassCastException for any other kind of context.
	 */
	private final EditSheetActivity esa;
	
	/**
	 * Mode flags read on each getView call: isHidden is fill mode, isEdit is edit mode, and
	 * neither is view mode. A change shows only on rows built afterwards, so the list must ask for
	 * its rows again.
	 */
	public boolean isEdit;
	public boolean isHidden;

	/**
	 * Keeps both given lists by reference, without copying them. The context must be an
	 * EditSheetActivity.
	 */
	public DragListAdapter(Context context, List<SISFormBean> arrayTitles, List<OffLineImg> arrayOffImg) {
		esa = (EditSheetActivity) context;
		this.context = context;
		this.arrayTitles = arrayTitles;
		this.arrayOffImg = arrayOffImg;
	}

	/**
	 * set whether the dropped element is shown
	 * 
	 * @param showItem
	 */
	public void showDropItem(boolean showItem) {
		// Read in getView, where it has an effect only on the row at invisilePosition.
		this.ShowItem = showItem;
	}

	/**
	 * set drop item position
	 * 
	 * @param position
	 */
	public void setInvisiblePosition(int position) {
		invisilePosition = position;
	}

	/**
	 * builds the row view for each form type
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and does not reuse convertView, so the listeners below
		// always capture this call's position and bean. The layouts share view ids such as
		// drag_list_item_text and drag_list_item_image, which the common code at the end of this
		// method relies on.
		View view;
		// input_type, email_type, phone_type, id_type
		if (SISFormType.INPUT_TYPE.equals(arrayTitles.get(position).getForm_type())
				|| SISFormType.EMAIL_TYPE.equals(arrayTitles.get(position).getForm_type())
				|| SISFormType.PHONE_TYPE.equals(arrayTitles.get(position).getForm_type())
				|| SISFormType.ID_TYPE.equals(arrayTitles.get(position).getForm_type())) {
			view = LayoutInflater.from(context).inflate(R.layout.sisform_input, null);

			EditText ev = (EditText) view.findViewById(R.id.editText1);
			ev.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the Done action notifies the listener. Returning false lets the editor
					// still run its default handling, which for Done closes the keyboard.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						mActionPerformed.onActionPerformed();
					}
					return false;
				}
			});
			// The stored value and placeholder are set before any text watcher is added, so
			// filling the field here does not write back into the bean.
			ev.setText(this.arrayTitles.get(position).getForm_value());
			ev.setHint(this.arrayTitles.get(position).getForm_input_placeholder());

			Button edit_bt = (Button) view.findViewById(R.id.imageView1);

			// isHidden is checked before isEdit. In fill mode the row edits the bean directly, and
			// the edit button is hidden even if isEdit is also set.
			// view mode (neither flag) shows no edit button
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
				// Every change copies the whole text into the bean, so the bean always holds what
				// the field shows.
				ev.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						arrayTitles.get(position).setForm_value(s.toString());
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});
			} else if (isEdit) {
				// In edit mode a click asks the activity to open the editor for this position, and
				// a long click asks for confirmation before the activity deletes it. Each form
				// type branch binds the same pair.
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only the button labelled "Yes" runs deleteItem; the one labelled
						// "Cancel" just closes the dialog.
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// time_type, date_type
		} else if (SISFormType.TIME_TYPE.equals(arrayTitles.get(position).getForm_type())
				|| SISFormType.DATE_TYPE.equals(arrayTitles.get(position).getForm_type())) {
			// Time and date rows share one layout: the text field shows the value, and in fill
			// mode the pop button opens the matching picker.
			view = LayoutInflater.from(context).inflate(R.layout.sisform_time, null);
			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			EditText editText = (EditText) view.findViewById(R.id.editText1);
			editText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						mActionPerformed.onActionPerformed();
					}
					return false;
				}
			});
			editText.setText(this.arrayTitles.get(position).getForm_value());
			editText.setHint(this.arrayTitles.get(position).getForm_input_placeholder());

			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
				Button bt = (Button) view.findViewById(R.id.sf_time_pop_bt);
				// The bean is looked up once here; the click handler uses its form type to choose
				// between the time picker and the date picker.
				SISFormBean sfb = this.arrayTitles.get(position);
				bt.setOnClickListener(new OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View view) {

						if (SISFormType.TIME_TYPE.equals(sfb.getForm_type())) {
							// The shared Calendar field is reset to the current time on each
							// click, so the picker opens at the current hour and minute in 24-hour
							// form.
							c = Calendar.getInstance();
							c.setTimeInMillis(System.currentTimeMillis());
							int hour = c.get(Calendar.HOUR_OF_DAY);
							int minute = c.get(Calendar.MINUTE);

							new TimePickerDialog(context, new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									EditText textView = (EditText) editText.findViewById(R.id.editText1);
									// Neither part is zero-padded: 9 hours and 5 minutes give
									// "9:5", while 14 hours and 30 minutes give "14:30". The text
									// field and the bean get the same string.
									textView.setText(hourOfDay + ":" + minute);
									arrayTitles.get(position).setForm_value(hourOfDay + ":" + minute);
								}
							}, hour, minute, true).show();
						} else if (SISFormType.DATE_TYPE.equals(sfb.getForm_type())) {
							c = Calendar.getInstance();
							c.setTimeInMillis(System.currentTimeMillis());
							new DatePickerDialog(context, new OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
									EditText textView = (EditText) editText.findViewById(R.id.editText1);
									// The picker month is zero-based, so one is added, and a
									// single-digit result gets a leading zero; the day is not
									// padded. For example month 2, day 7 gives "03/7/" followed by
									// the year, and month 10, day 15 gives "11/15/".
									if ((month + 1) > 9) {
										textView.setText((month + 1) + "/" + dayOfMonth + "/" + year);
										arrayTitles.get(position).setForm_value((month + 1) + "/" + dayOfMonth + "/" + year);
									} else {
										textView.setText("0" + (month + 1) + "/" + dayOfMonth + "/" + year);
										arrayTitles.get(position).setForm_value( "0" + (month + 1) + "/" + dayOfMonth + "/" + year);
									}

								}

							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
						}
					}

				});
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// image_type
		} else if (SISFormType.IMAGE_TYPE.equals(arrayTitles.get(position).getForm_type())) {
			view = LayoutInflater.from(context).inflate(R.layout.sisform_image, null);
			
			ImageView ib = (ImageView) view.findViewById(R.id.imageView_src);
			// The row shows the bean's bitmap if one is set; otherwise the layout's own image
			// stays.
			SISFormBean sisfb = arrayTitles.get(position);

			if (sisfb.getBitmap() != null) {
				ib.setImageBitmap(arrayTitles.get(position).getBitmap());
			}

			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
				final Button bt_select_image = (Button) view.findViewById(R.id.select_image_bt);
				bt_select_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The row position is stored in the shared ImageIndex before the picker
						// opens, because the picked picture is delivered to the activity's
						// onActivityResult rather than to this adapter.
						ImageIndex.currentIndex().setIndex(position);

						showPicturePicker(context, true);

					}
				});
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// single_radios, single_select
		} else if (SISFormType.SINGLE_RADIOS.equals(arrayTitles.get(position).getForm_type())
				|| SISFormType.SINGLE_SELECT.equals(arrayTitles.get(position).getForm_type())) {
			// Build.VERSION.SDK is the API level as a string; it is parsed here to compare with
			// 17.
			int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			view = LayoutInflater.from(context).inflate(R.layout.sisform_single, null);
			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			final View editView = view;
			final RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup1);
			SISFormBean sisFB = arrayTitles.get(position);

			// One radio button is added per option. The button whose option equals the stored
			// value starts checked, so an empty or unmatched value leaves every button unchecked.
			for (String option : sisFB.getForm_select_options()) {
				RadioButton tempButton = new RadioButton(view.getContext());
				tempButton.setPadding(5, 0, 0, 0);
				// Below API 17 the label text is prefixed with spaces, so the bare option is kept
				// in the tag for storage.
				if (sdkVersion < 17) {
					tempButton.setText("       " + option);
				} else {
					tempButton.setText(option);
				}
				tempButton.setTag(option);
				if (option.equals(sisFB.getForm_value())) {
					tempButton.setChecked(true);
				} else {
					tempButton.setChecked(false);
				}
				rg.addView(tempButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is the id the RadioGroup gave the added button, so the button
						// is found again through this row's view.
						RadioButton tempButton = (RadioButton) editView.findViewById(checkedId);
						System.out.println(tempButton.getText());

						// Stores the checked button's option, without the leading spaces added to
						// its text below API 17.
						arrayTitles.get(position).setForm_value((String) tempButton.getTag());
					}
				});
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// multiple_select
		} else if (SISFormType.MULTIPLE_SELECT.equals(arrayTitles.get(position).getForm_type())) {
			int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			view = LayoutInflater.from(context).inflate(R.layout.sisform_multiple, null);
			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			LinearLayout checkboxLinearLayout = (LinearLayout) view.findViewById(R.id.sisfb_multiple_checkLL);
			SISFormBean sisFB = arrayTitles.get(position);

			// Stays null when the value is empty. The check inside the loop repeats that emptiness
			// test, so the null list is never read.
			List<String> list_check = null;

			if (!Common.checkStringIsEmpty(sisFB.getForm_value())) {
				// The value is a JSON array of the checked options, decoded once here only to set
				// each box's starting state.
				list_check = JSON.decode(sisFB.getForm_value(), List.class);
			}

			for (String option : sisFB.getForm_select_options()) {
				CheckBox cb = new CheckBox(view.getContext());
				if (sdkVersion < 17) {
					cb.setText("       " + option);
				} else {
					cb.setText(option);
				}
				if (!Common.checkStringIsEmpty(sisFB.getForm_value())) {
					if (list_check.contains(option)) {
						cb.setChecked(true);
					}
				}
				cb.setPadding(5, 0, 0, 0);
				// Each box re-reads the bean's current value rather than the list decoded above,
				// so changes made through other boxes are kept. For example, with the value ["A"],
				// checking B stores ["A","B"], and then unchecking A stores ["B"].
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						List<String> check_list = null;
						// The multiple_select value is a JSON array of checked options, decoded
						// fresh on each change. An empty value starts a new list. It is re-encoded
						// only when the list actually changes.
						if (Common.checkStringIsEmpty(sisFB.getForm_value())) {
							check_list = new ArrayList<String>();
						} else {
							check_list = JSON.decode(sisFB.getForm_value(), List.class);
						}

						if (isChecked) {
							if (!check_list.contains(option)) {
								check_list.add(option);
								sisFB.setForm_value(JSON.encode(check_list));
							}

							System.out.println(buttonView.getText() + "选中");
						} else {
							if (check_list.contains(option)) {
								check_list.remove(option);
								sisFB.setForm_value(JSON.encode(check_list));
							}
						}
					}
				});
				checkboxLinearLayout.addView(cb, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			// Multiple-select rows need no extra fill-mode handler, because the check box
			// listeners above are bound in every mode.
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// signature_type (handwritten signature)
		} else if (SISFormType.SIGNATURE.equals(arrayTitles.get(position).getForm_type())) {
			view = LayoutInflater.from(context).inflate(R.layout.sisform_signature, null);
			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
				Button bt_select_image = (Button) view.findViewById(R.id.select_image_bt);
				ImageView ivg = (ImageView) view.findViewById(R.id.imageButton1);

				SISFormBean sisFB = arrayTitles.get(position);
				// A bitmap already in the bean from an earlier drawing is shown again when the row
				// is rebuilt.
				if (sisFB.getBitmap() != null) {
					ivg.setImageBitmap(sisFB.getBitmap());
				}
				bt_select_image.setTag(view);
				// The shared signListener reads the row view from the button's tag and the row's
				// position from its select_image_bt tag.
				bt_select_image.setTag(R.id.select_image_bt, position);
				bt_select_image.setOnClickListener(signListener);
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
		// info_type
		} else if (SISFormType.INFO.equals(arrayTitles.get(position).getForm_type())) {
			
			// Info rows show only the label and, in edit mode, the edit button.
			view = LayoutInflater.from(context).inflate(R.layout.sisform_info, null);
			Button edit_bt = (Button) view.findViewById(R.id.edit_bt);
			
			if (!isEdit) edit_bt.setVisibility(View.GONE);
			if(isHidden) {
				edit_bt.setVisibility(View.GONE);
			} else if (isEdit) {
				edit_bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						esa.toEditSISFB(position);
					}
				});
				edit_bt.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(context).setTitle(null).setMessage("Do you want to delete this item?")
								.setPositiveButton("Cancel", null).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										esa.deleteItem(position);
									}
								}).show();
						return false;
					}
				});
			}
			
		} else {// any other type: plain drag item
			// Types with no branch above use the plain drag item layout, which still carries the
			// label and drag image used below.
			view = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
		}

		TextView textView = (TextView) view.findViewById(R.id.drag_list_item_text);
		// A field whose optional value is "false", in any letter case, is required and gets a red
		// asterisk after its label; a null or any other value shows the plain label. For example,
		// the label "Name" becomes "Name*" with only the last character red.
		if (this.arrayTitles.get(position).getOptional() != null
				&& (this.arrayTitles.get(position).getOptional().equalsIgnoreCase("false"))) {
			SpannableString mSpannableString = new SpannableString(this.arrayTitles.get(position).getForm_label()+"*");
			mSpannableString.setSpan(new ForegroundColorSpan(Color.RED), mSpannableString.length()-1 , mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(mSpannableString);
		} else {
			textView.setText(this.arrayTitles.get(position).getForm_label());
		}
		ImageView drag_item_image = (ImageView) view.findViewById(R.id.drag_list_item_image);
		
		// The drag handle image shows only in edit mode, and it is hidden in fill mode even if
		// isEdit is also set.
		if(isHidden) {
			drag_item_image.setVisibility(View.GONE);
		}

		if(!isEdit) {
			drag_item_image.setVisibility(View.GONE);
		}

		if (isChanged) {
			Log.i("devlog", "position == " + position);
			Log.i("devlog", "holdPosition == " + invisilePosition);
			// The dragged row's content is made INVISIBLE rather than GONE, so the empty slot
			// keeps the row's height.
			if (position == invisilePosition && !ShowItem) {
				if (SISFormType.INPUT_TYPE.equals(arrayTitles.get(position).getForm_type())
						|| SISFormType.EMAIL_TYPE.equals(arrayTitles.get(position).getForm_type())
						|| SISFormType.PHONE_TYPE.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.editText1).setVisibility(View.INVISIBLE);
				} else if (SISFormType.TIME_TYPE.equals(arrayTitles.get(position).getForm_type())
						|| SISFormType.DATE_TYPE.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.sf_time_pop_bt).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.editText1).setVisibility(View.INVISIBLE);
				} else if (SISFormType.IMAGE_TYPE.equals(arrayTitles.get(position).getForm_type())
						|| SISFormType.SIGNATURE.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.imageButton1).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.select_image_bt).setVisibility(View.INVISIBLE);
				} else if (SISFormType.SINGLE_RADIOS.equals(arrayTitles.get(position).getForm_type())
						|| SISFormType.SINGLE_SELECT.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.radioGroup1).setVisibility(View.INVISIBLE);
				} else if (SISFormType.MULTIPLE_SELECT.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.sisfb_multiple_checkLL).setVisibility(View.INVISIBLE);
				} else if (SISFormType.INFO.equals(arrayTitles.get(position).getForm_type())) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
				}
			}
			// shift the rows between the drag origin and the hidden item
			if (lastFlag != -1) {
				// With lastFlag 1 and invisilePosition 2, rows 3 onward move up by height; with
				// lastFlag 0, rows 0 and 1 move down by height. The moved rows stay in place after
				// the animation because getFromSelfAnimation sets fill-after.
				if (lastFlag == 1) {
					if (position > invisilePosition) {
						Animation animation = this.getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				} else if (lastFlag == 0) {
					if (position < invisilePosition) {
						Animation animation = this.getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}
		}

		return view;
	}

	/**
	 * exchange location
	 *
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchange(int startPosition, int endPosition) {
		// Moves one item rather than swapping two: it inserts the item at its new place, then
		// removes the old entry, whose index depends on which side the insert fell. For A,B,C,D,E,
		// exchange(1,3) inserts B at 4 and then removes index 1, giving A,C,D,B,E; exchange(3,1)
		// inserts D at 1 and then removes index 4, giving A,D,B,C,E.
		Object startObject = getItem(startPosition);
		System.out.println(startPosition + "========" + endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			arrayTitles.add(endPosition + 1, (SISFormBean) startObject);
			arrayTitles.remove(startPosition);
		} else {
			arrayTitles.add(endPosition, (SISFormBean) startObject);
			arrayTitles.remove(startPosition + 1);
		}
		// Only the data is reordered here; rows are redrawn only when the list asks for them
		// again.
		isChanged = true;
	}

	/**
	 * exchange location in the copy list
	 *
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		// Performs the same move as exchange on mCopyList, so copyList must have filled that list
		// first or the positions are out of range.
		Object startObject = getCopyItem(startPosition);
		System.out.println(startPosition + "========" + endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (SISFormBean) startObject);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (SISFormBean) startObject);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;

	}

	/**
	 * Get item from the copy list
	 *
	 * @param position
	 * @return
	 */
	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	@Override
	public int getCount() {
		return arrayTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever the items are reordered.
		return position;
	}

	/**
	 * Replaces the item at start with obj and keeps the list size; obj must be a SISFormBean or
	 * the cast throws.
	 */
	public void addDragItem(int start, Object obj) {
		Log.i(TAG, "start" + start);
		arrayTitles.get(start).getForm_label();
		arrayTitles.remove(start);
		arrayTitles.add(start, (SISFormBean) obj);
	}

	/**
	 * Copies references into mCopyList, so a later pastList restores this order but not earlier
	 * field values.
	 */
	public void copyList() {
		mCopyList.clear();
		for (SISFormBean sisfb : arrayTitles) {
			mCopyList.add(sisfb);
		}
	}

	/**
	 * Empties arrayTitles and refills it from mCopyList; if copyList was never called, this leaves
	 * the list empty.
	 */
	public void pastList() {
		arrayTitles.clear();
		for (SISFormBean sisfb : mCopyList) {
			arrayTitles.add(sisfb);
		}
	}

	/**
	 * Set whether the drag keeps the same direction
	 *
	 * @param boo
	 */
	public void setIsSameDragDirection(boolean boo) {
		isSameDragDirection = boo;
	}

	public void setLastFlag(int flag) {
		lastFlag = flag;
	}

	public void setHeight(int h) {
		height = h;
	}

	public void setCurrentDragPosition(int position) {
		dragPosition = position;
	}

	/**
	 * Moves a view from its own place to an absolute offset of x and y pixels over 100 ms, and
	 * keeps it there afterwards. The interpolator in effect is the AccelerateInterpolator set
	 * last.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, y);

		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Reverse of getFromSelfAnimation: starts at the x and y offset and returns to the view's own
	 * place, with the same duration, fill-after and interpolator.
	 */
	public Animation getToSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0.0F);

		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Callback set through setmActionPerformed and called when Done is pressed in an input, time
	 * or date row.
	 */
	public interface ActionPerformed {
		abstract void onActionPerformed();
	}

	/**
	 * get pic from camera or gallery
	 * @param context
	 * @param isCrop
	 */
	public void showPicturePicker(Context context, final boolean isCrop) {
		// Item index 0, "Camera", matches TAKE_PICTURE, and index 1, "Photo library", matches
		// CHOOSE_PICTURE. Either way the picture goes to esa.imageUri, and the activity's
		// onActivityResult receives request code TAKE_SMALL_PICTURE or CHOOSE_SMALL_PICTURE.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose Picture");
		builder.setNegativeButton("Cancel", null);
		builder.setItems(new String[] { "Camera", "Photo library" }, new DialogInterface.OnClickListener() {
			int REQUEST_CODE;
			Intent intent = null;
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case CHOOSE_PICTURE: // select from Photo library
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						// These extras ask the picker's crop step for a 640 by 400 JPEG written to
						// esa.imageUri. With return-data false, the picture is not returned inside
						// the result intent.
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 640);
						intent.putExtra("aspectY", 400);
						intent.putExtra("outputX", 640);
						intent.putExtra("outputY", 400);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", false);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, esa.imageUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", false);
						esa.startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
						break;
					case TAKE_PICTURE: // call Camera
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, esa.imageUri);
						esa.startActivityForResult(intent, TAKE_SMALL_PICTURE);
						break;
					default:
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE are dialog item indices; the other two constants are the
	 * request codes the activity receives with the result.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_SMALL_PICTURE = 2;
	private static final int CHOOSE_SMALL_PICTURE = 6;

	/**
	 * One listener serves every signature row. It finds its row from the tags set in getView and
	 * opens a drawing pad; the finished bitmap is shown in that row and stored in the row's bean.
	 */
	private OnClickListener signListener = new OnClickListener() {

		public void onClick(View v) {
			// The tag is the row view set in getView. The drawn bitmap is shown in that row's
			// imageButton1 and kept in that row's bean.
			final View currentView = (View) v.getTag();
			final SISFormBean sisfb = arrayTitles.get((Integer) v.getTag(R.id.select_image_bt));
			WritePadDialog writeTabletDialog = new WritePadDialog(context,
					new DialogListener() {
						public void refreshActivity(Object object) {
							ImageView ivg = (ImageView) currentView.findViewById(R.id.imageButton1);
							ivg.setImageBitmap((Bitmap) object);

							final Bitmap tep_bitmap = (Bitmap) object;

							// With a network connection the drawing is uploaded; without one, it
							// is saved to external storage and recorded for a later upload.
							if (Common.isNetworkConnected(context)) {
								// upload the signature; the value stays empty until the upload of
								// this drawing stores the returned image url
								sisfb.setForm_value("");
								// The bitmap is stored before the upload starts, so a later
								// drawing replaces it, and the identity check below then ignores
								// this upload's late result.
								sisfb.setBitmap(tep_bitmap);
								// The upload runs on a new thread so the UI thread is not blocked
								// while it waits for the reply.
								new Thread(new Runnable() {

									@Override
									public void run() {
										String str_json = HttpXmlClient.postImg(ApiUtil.getUploadImageApi(), tep_bitmap);
										String img_url = null;
										try {
											JSONObject jsonObject = new JSONObject(str_json);
											int code = jsonObject.getInt("code");
											// A code of 205 is treated as a successful upload,
											// with "data" holding the image URL. Any other code
											// or an unreadable reply is a failed upload.
											if (code == 205) {
												img_url = jsonObject.getString("data");
												System.out.println("img_url = " + img_url);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										final String url = img_url;
										// The result is used on the UI thread, and only if the row
										// still holds this drawing.
										esa.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (sisfb.getBitmap() == tep_bitmap) {
													if (url != null) {
														sisfb.setForm_value(url);
													} else {
														// A failed upload leaves the value empty and shows a
														// message dialog.
														esa.sampleDialog(null, MessageUtil.MESG_0010);
													}
												}
											}
										});
									}
								}).start();
							} else {
								// offline: save the signature locally for a later upload
								// The file name is the form id plus "_" and a number from 1 to
								// 1000, e.g. form id 12 gives names from "12_1" to "12_1000".
								int number = new Random().nextInt(1000) + 1;
								String img_name = sisfb.getForm_id() + "_" + number;
								ImageTools.savePhotoToSDCard(tep_bitmap, Environment.getExternalStorageDirectory().getPath(), img_name);

								// The record pairs the form id with the saved file name, and the
								// bean's value is set to the form id in place of a URL.
								OffLineImg ofi = new OffLineImg();
								ofi.setImg_id(sisfb.getForm_id());
								ofi.setImg_data(img_name);

								arrayOffImg.add(ofi);
								sisfb.setBitmap(tep_bitmap);
								sisfb.setForm_value(sisfb.getForm_id());

							}
						}
					});
			writeTabletDialog.show();
		}
	};
}
