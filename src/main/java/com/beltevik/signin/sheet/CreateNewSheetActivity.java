/*
 * Shows the first step of sheet creation: a list of nine fixed field choices, each with status and
 * optional flags, displayed through CreateSheetListAdapter. Next reads the flags at tap time. It
 * requires at least one ticked field and allows Sign Out only together with First Name and Email.
 * Then it hands the whole list, unticked entries included, to CreateNewSheet2Activity. The action
 * bar image button and textView1 both open an external web page, the former after a confirm
 * dialog.
 */
package com.beltevik.signin.sheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.CNSBean;
import com.beltevik.signin.sheet.adapter.CreateSheetListAdapter;
import com.fenvetix.signinforms.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateNewSheetActivity extends BaseActivity {
	
	private ListView newSheetList;
	private CreateSheetListAdapter adapter;
	private List<CNSBean> listCNSBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_sheet);
		
		
		initView();
		init();
		
	}
	
	public void initView() {
		// The image button asks first through a dialog, and only the positive button launches the
		// browser view intent.
		rightImageButtonActionBar("Create New Sheet",R.drawable.full_sheets, new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(CreateNewSheetActivity.this)
				.setTitle("Full Features")
				.setMessage(MessageUtil.MESG_0020)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://vendor-site.example");  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						CreateNewSheetActivity.this.startActivity(it);
					}
					
					
				}).setNegativeButton("Cancel", null)
				.show();
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://vendor-site.example");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);
			}
		});
		
		
		
		Button next_bt = (Button)findViewById(R.id.bt_next);
		next_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Both checks run in this order, so an empty selection gets MESG_0021 before the
				// Sign Out rule (MESG_0029) is tested.
				if(checkFormBean()){
					if(checkSignOut()){
						Intent intent = new Intent();
						intent.setClass(CreateNewSheetActivity.this, CreateNewSheet2Activity.class);
				        Bundle bundle = new Bundle();//创建Bundle对象
				        // The list is sent under the "cnsBean" key, which CreateNewSheet2Activity
				        // reads back as a List of CNSBean.
				        bundle.putSerializable("cnsBean", (Serializable) listCNSBean);
				        intent.putExtras(bundle);//用Intent传递Bundle对象
				        
				        CreateNewSheetActivity.this.startActivity(intent);  
				        
					}else{
						sampleDialog(null, MessageUtil.MESG_0029);
					}
					
				}else{
					sampleDialog(null,MessageUtil.MESG_0021);
				}
			}
		});
	}
	
	/**
	 * Builds the nine choices with both boolean arguments false, and gives this same list to the
	 * adapter and the Next checks. The names must match the strings CreateNewSheet2Activity and
	 * checkSignOut compare against.
	 */
	public void init(){
		
		CNSBean cns1 = new CNSBean("First Name", false,false);
		CNSBean cns2 = new CNSBean("Last Name", false,false);
		CNSBean cns3 = new CNSBean("Email", false,false);
		CNSBean cns4 = new CNSBean("Phone Number", false,false);
		CNSBean cns5 = new CNSBean("Address", false,false);
		CNSBean cns6 = new CNSBean("Zip Code", false,false);
		CNSBean cns7 = new CNSBean("Photo", false,false);
		CNSBean cns8 = new CNSBean("Signature", false,false);
		CNSBean cns9 = new CNSBean("Sign Out", false,false);
		listCNSBean = new ArrayList<CNSBean>();
		listCNSBean.add(cns1);
		listCNSBean.add(cns2);
		listCNSBean.add(cns3);
		listCNSBean.add(cns4);
		listCNSBean.add(cns5);
		listCNSBean.add(cns6);
		listCNSBean.add(cns7);
		listCNSBean.add(cns8);
		listCNSBean.add(cns9);
		newSheetList = (ListView)findViewById(R.id.listView1);
		adapter = new CreateSheetListAdapter(this, listCNSBean);
		newSheetList.setAdapter(adapter);
	}
	
	/**
	 * Counts beans whose status is set and returns true if at least one is. A sheet with only Sign
	 * Out ticked passes here and is caught by checkSignOut.
	 */
	public boolean checkFormBean(){
		
		int i=0;
		for(CNSBean cnsb:listCNSBean){
			if(cnsb.isStatus()){
				i++;
			}
		}
		
		if(i>0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Walks the list once in order. This works only because First Name and Email sit before Sign
	 * Out, so their flags are already set when Sign Out is reached.
	 */
	public boolean checkSignOut(){
		boolean isFirstName=false;
		boolean isEmail=false;
		int i=0;
		for(CNSBean cnsb:listCNSBean){
			if(cnsb.getName().equals("First Name") && cnsb.isStatus()){
				isFirstName=true;
			}
			if(cnsb.getName().equals("Email") && cnsb.isStatus()){
				isEmail=true;
			}
			
			// Unticked Sign Out always passes, and ticked Sign Out passes only with both First
			// Name and Email ticked. For example, Sign Out plus First Name without Email leaves i
			// at 0 and returns false.
			if(cnsb.getName().equals("Sign Out")){
				if(cnsb.isStatus()){
					if(isFirstName && isEmail){
						i++;
					}
				}else{
					i++;
				}
				
			}
		}
		
		
		if(i>0){
			return true;
		}else{
			return false;
		}
		
	}
}
