/*
 * Builds a light-themed dialog offering email or SMS, with all text taken from string resources
 * looked up by name through YxTool.getResId. callUI posts message 3100 to a Handler made in the
 * constructor, which shows the dialog. Picking an item goes through SendEmail or SendSMS to
 * CallEmailSMS. That method starts an activity for result, with request code 3101 for email or
 * 3102 for SMS.
 */
package com.yx.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

/**
 * <p>Description: Lets the user send an invitation by EMail or SMS.</p>
 */
public class EMailSMS {
	private Activity mContext;
	private AlertDialog.Builder builder = null;
	//Share types.
    private static final int TYPE_EMAIL = 0;
    private static final int TYPE_SMS = 1;
    
    public EMailSMS(Activity globalContext)
    {
    	mContext = globalContext;
	    // The dialog and its list use this themed wrapper, while string lookups still go through
	    // the activity itself.
	    ContextThemeWrapper themedContext = new ContextThemeWrapper(
			mContext, android.R.style.Theme_Light);
        String cancel = mContext.getString(YxTool.getResId(mContext, "cancel", "string"));
        String email = mContext.getString(YxTool.getResId(mContext, "email", "string"));
        String sms = mContext.getString(YxTool.getResId(mContext, "sms", "string"));
        
        //"选择分享途径"----choose the way to share. the list include two items: email, sms
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(themedContext, 
		               android.R.layout.simple_list_item_1, new String[]{email, sms});
		// Kept in a field so the handler can call show on it again for each later callUI.
		builder = new AlertDialog.Builder(themedContext);
		builder.setTitle(mContext.getString(YxTool.getResId(mContext, "invite_title", "string")))
		       .setSingleChoiceItems(adapter, -1, 
		    		   new DialogInterface.OnClickListener() {
							// choseItem is the list position: 0 is email and 1 is SMS, matching
							// the adapter's array order, and any other value does nothing.
							public void onClick(DialogInterface dialog, int choseItem) {
								dialog.dismiss();
								switch (choseItem) {
								case 0://email
									SendEmail();
									break;
								case 1://sms
									SendSMS();
									break;
								}
							}
		                }	   
		       )
		       .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		       });

	    // Created without a Looper argument, so it binds to the constructing thread's Looper;
	    // constructing this object on a thread without one throws.
	    mhander = new Handler()
	    {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try
				{
					switch(msg.what)
					{
					case 3100://show the share dialog
						builder.show();
						break;
					}
				}catch(Exception e)
				{
					// Failures while showing the dialog are only printed.
					e.printStackTrace();
				}
			}
	    	
	    };
    }

    private Handler mhander = null;
    //shows the dialog on the thread that created this object
	public void callUI()
	{
		Message m = new Message();
		m.what = 3100;
		// Posting instead of calling show directly means callUI may be called from any thread,
		// while the dialog appears on the handler's thread.
		mhander.sendMessage(m);
	}

    /**
     * send the invitation by e-mail.
     */
    private void SendEmail()
    {
    	CallEmailSMS(TYPE_EMAIL);
    }
    /**
     * send the invitation by sms.
     */
    private void SendSMS()
    {
    	CallEmailSMS(TYPE_SMS);
    }
    /**
     * Any id other than TYPE_EMAIL or TYPE_SMS starts nothing.
     */
    private void CallEmailSMS(int id)
    {
    	switch(id)
    	{
    	case TYPE_EMAIL:
    		Intent emailIntent = new Intent(Intent.ACTION_SEND);
    		String[] tos = {mContext.getString(YxTool.getResId(mContext, "email_address", "string"))};
    		emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
    		String email_title = mContext.getString(YxTool.getResId(mContext, "email_title", "string"));
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, email_title);
    		String email_content = mContext.getString(YxTool.getResId(mContext, "email_content", "string"));
		    emailIntent.putExtra(Intent.EXTRA_TEXT, email_content);
		    emailIntent.setType("application/octet-stream");
		    
		    String chooserStr = mContext.getString(YxTool.getResId(mContext, "email_chooser", "string"));
		    // The result comes back to the activity's onActivityResult with request code 3101.
		    mContext.startActivityForResult(Intent.createChooser(emailIntent, chooserStr),
		    		          3101);
		    break;
    	case TYPE_SMS:
	        // The smsto URI carries the recipient, and ACTION_SENDTO with it targets messaging
	        // apps.
	        Uri smsToUri = Uri.parse("smsto:"+mContext.getString(YxTool.getResId(mContext, "sms_address", "string")));
	        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	        String smsBody = mContext.getString(YxTool.getResId(mContext, "sms_content", "string"));
	        intent.putExtra("sms_body", smsBody);
	        mContext.startActivityForResult(intent, 3102);
	        break;
    	}
    }
}
