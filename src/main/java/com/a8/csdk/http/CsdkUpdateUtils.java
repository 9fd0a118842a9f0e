/*
 * Shows a modal update prompt: the positive button opens updateUrl through an ACTION_VIEW intent,
 * and the negative one only dismisses. One lazily created shared instance keeps the last choice in
 * isOk.
 */
package com.a8.csdk.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class CsdkUpdateUtils {  
	
    public static CsdkUpdateUtils  csdkUpdateUtils = null;
    /**
     * Written only by the button handlers and kept across calls on the shared instance.
     */
    boolean isOk = false;  
    public static CsdkUpdateUtils getCsdkUpdateUtils() {
    	if(csdkUpdateUtils==null){
    		csdkUpdateUtils=new CsdkUpdateUtils();
    	}
    	return csdkUpdateUtils;
	}
    /**显示升级对话框
     * @param ctx
     * @param showMessage :显示内容
     * @param updateUrl :升级地址
     * @param ok :升级按钮文字, 为空则不显示
     * @param cancel :取消按钮文字, 为空则不显示
     * @return 当前isOk的值
     */
    public boolean showUpdate(final Context ctx, String showMessage, final String updateUrl,String ok, String cancel) {
    	// Because the dialog cannot be cancelled, it closes only through its buttons; if both
    	// labels are null or empty, it has none.
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setCancelable(false);
		builder.setMessage(showMessage);
		if(ok != null && !ok.equals("")){ //升级
			
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	isOk = true;
			    	dialog.dismiss();
			    	// The URL string is parsed as-is and given to whatever activity handles
			    	// viewing it.
			    	Intent updateView = new Intent(Intent.ACTION_VIEW,Uri.parse(updateUrl));
			    	ctx.startActivity(updateView);
			    }
			});
		}
		if(cancel != null && !cancel.equals("")){ //不升级
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	isOk = false;
			    	dialog.dismiss();
			    }
			});
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
        // show() does not wait for a click, so this returns isOk as left by an earlier dialog
        // (false on first use), not the choice made in this one.
        return isOk;
    }

}
