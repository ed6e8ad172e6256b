/*
 * Shows a full-screen disclaimer whose text and title depend on the boolean intent extra "isBuy".
 * Tapping title_layout_select accepts it: the activity returns RESULT_OK, stores a true flag in
 * shared preferences, and finishes. Tapping menulayout or pressing back opens an exit confirmation
 * dialog instead. Confirming that dialog closes every activity tracked by AppManager and then this
 * one.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

public class FRegDisclaimerActivity extends Activity  {
	private LinearLayout title_layout_select,menulayout;
	private SharedPreferencesUtil spUtil;
	private boolean isBuy;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_disclaimer); 
		initBody();
	}
	public void initBody() {

		// A missing extra reads as false, so callers that pass nothing get the general service
		// text.
		isBuy = getIntent().getBooleanExtra("isBuy", false);

		findViewById(R.id.tv_agree).setVisibility(View.VISIBLE);
		spUtil = new SharedPreferencesUtil(this);

		title_layout_select = (LinearLayout)findViewById(R.id.title_layout_select);
		title_layout_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data=new Intent();
		          
		        // The result is set before finish() so the caller receives RESULT_OK with an empty
		        // Intent.
		        setResult(RESULT_OK,data); 
		        
		        // The key is the value of MethodUtil.getNumber(spUtil) with "firstload" appended,
		        // so each distinct value gets its own flag.
		        spUtil.saveBoolean(MethodUtil.getNumber(spUtil)+"firstload", true);
		        finish();

			}
		});
		menulayout = (LinearLayout)findViewById(R.id.menulayout);
		menulayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toConfirmExit();
			}
		});
		((TextView)findViewById(R.id.tvtitle)).setText("免责声明");
		TextView tv=(TextView)findViewById(R.id.tv);
		// Adds 3.4 pixels of extra spacing and scales line height by 1.1.
		tv.setLineSpacing(3.4f, 1.1f);
		// This must run after the title is set above, because the isBuy branch overwrites that
		// title.
		setText(tv);
	
	}

	private void setText(TextView tv ) {
    	String txtStr;
		if (isBuy){
			String txtStr1 = "      欢迎选择使用翼健康客户端查看体检报告，该应用由示范网络集团翼健康运营团队" +
					"与合作医院携手打造，提供基于手机客户端的体检结果查看。用户在使用本服务前请仔细阅读以下协议。只要用户使用本服务，即表明用户已经完整准确地" +
					"了解了本协议所有约定，并同意接受本协议的全部条款。";
			String txtStr2 = "      一、\t信息所有权\n      体检信息由翼健康合作医院提供,所有权归体检用户个人所有。";
			String txtStr3 = "      二、\t义务和责任限制\n      翼健康手机客户端的体检信息是在用户体检完成以后半个月内由翼健康合作医院" +
					"免费为用户提供，用户自主选择是否接收该服务。用户接收该服务后，即表明用户授权翼健康运营团队及其合作医院通过手机客户端提供个人体检信息。" +
					"翼健康运营团队与合作医院确保仅有授权用户本人可查看体检信息，但因用户泄露密码、手机丢失等原因造成数据外泄除外。用户可以向翼健康合作医院提出咨询和获得与体检服务相关的合理要求，如果用户对医院体检服务有任何意见，" +
					"或有任何改进建议，请使用“用户反馈“功能发表您的意见或建议。";
			String txtStr4 = "      三、\t无担保声明及隐私政策\n      手机体检应用已经过详细测试，如果出现不兼容的情况，请反馈情况以获得技术支持。" +
					"手机体检应用具有自动升级功能，以便及时为用户提供新功能和修正软件中的错误。为了改进体检应用的服务质量和提供更优质的服务体检，在提示用户并获得用户明确许可的情况下，合作医院可收集用户个人信息用于必要的统计。";
			String txtStr5 = "      四、\t关于本协议\n      翼健康运营团队与合作医院保留随时修改本服务协议的权利。用户继续使用本服务即表明用户完全同意对服务协议的修改。"
					+ "如对修改协议有异议，可选择停止使用本应用。本服务协议条款的最终解释权在翼健康运营团队及其合作医院。";
			// The five paragraphs are joined with single newlines, and each starts with six spaces
			// as an indent.
			txtStr = txtStr1+"\n"+txtStr2+"\n"+txtStr3+"\n"+txtStr4+"\n"+txtStr5;
			((TextView)findViewById(R.id.tvtitle)).setText("购买协议");

		}else{
			String txtStr1 = "      欢迎使用翼健康体检客户端服务！该服务由示范网络集团翼健康运营团队与合作医院携手打造，提供基于翼健康手机客户端的体检管理、体检" +
					"报告查询、体检套餐购买等服务。用户在使用本服务前请仔细阅读以下协议，只要用户使用本服务，即表明用户已经完整准确地了解了本协议所有约定，并同意接受" +
					"本协议的全部条款。";
			String txtStr2 = "      一、\t信息所有权\n      体检信息由翼健康合作医院或用户个人提供,所有权归体检用户个人所有。";
			String txtStr3 ="      二、\t义务和责任限制\n      翼健康手机客户端的体检信息支持由翼健康合作医院免费为用户提供或用户自行录入两种方式，用户自主选择是否" +
					"接收该服务。用户接收该服务后，即表明用户授权翼健康运营团队及其合作医院通过手机客户端提供个人体检信息。翼健康运营团队与合作医院确保仅授权用户本人可查看体检信息，"
					+"但因用户泄露密码、手机丢失等原因造成数据外泄除外。\n      用户可以向翼健康合作医院提出咨询获得与体检服务相关的合理要求，如果用户对医院体检服务有任何意见，" +
					"或有任何改进建议，请拨打114翼健康服务专席提出您的意见或建议。";
			String txtStr4 ="      三、\t无担保声明及隐私政策\n      翼健康体检服务已经过详细测试，如果出现不兼容的情况，请反馈情况以获得技术支持。\n" +
					"      翼健康体检客户端具有自动升级功能，以便及时为用户修正软件中的错误和提供新功能。为了提高体检客户端的质量和提供更优质的体检服务，在提示用户并获得用户明确许可的情况下，合作医院可收集用户个人信息用于必要的统计。";
			String txtStr5 = "      四、\t关于本协议\n      翼健康运营团队与合作医院保留随时修改本服务协议的权利。用户继续使用本服务即表明用户完全同意对服务协议的修改。"
                    +"如对修改协议有异议，可选择停止使用本服务。本服务协议条款的最终解释权在翼健康运营团队及其合作医院。";
			txtStr = txtStr1+"\n"+txtStr2+"\n"+txtStr3+"\n"+txtStr4+"\n"+txtStr5;
		}
	    
	    // Both branches assign txtStr, so it is always set before this line.
	    tv.setText(txtStr);

	} 
	
	//返回直接显示退出对话框
	@Override
	public void onBackPressed()
	{
		// Back does not finish directly; it opens the same confirmation as the menu button.
		toConfirmExit();
	}	
	private void toConfirmExit(){
		UIFactory.createAlertDialogWithBtn("确定退出" + getString(R.string.app_name) + "客户端?",
				"取消", "确定",
				this, new UIFactory.DialogCallback(){
					@Override
					public void onConfirmClick(){
						// AppManager closes the activities it tracks, and this one is finished
						// explicitly afterwards.
						AppManager.getInstance().finishAllActivity();
						FRegDisclaimerActivity.this.finish();
					}
					// Cancel runs nothing here.
					@Override
					public void onCancelClick(){  }
				}).show();
	}

}
