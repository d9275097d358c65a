/*
 * Bottom-aligned, full-width menu dialog for one workshop member, with introduce, permissions and
 * remove buttons. Each button click is passed to the listener as the button's view id. bindMember
 * fills in the member's name and style and decides which buttons to show. Because those checks
 * only hide buttons, the order in which they run decides the result.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.workshop.WorkRoomMemebers;
import com.selbezo.model.entity.workshop.WorkShopMemeberEnums;

public class WorkRoomMemberMenuDialog extends Dialog {
	public interface OnMenuActionListener {
		void onMenuAction(int menuId);
	}
	private TextView nameView;
	private ImageView badgeView;
	private Button introduceButton;
	private Button permissionsButton;
	private Button removeButton;
	private OnMenuActionListener listener;
	private Context context;
	private int memberType;
	/**
	 * setContentView runs before initViews because initViews looks up views from that layout. The
	 * window parameters anchor the dialog to the bottom of the screen at full width.
	 */
	public WorkRoomMemberMenuDialog(Context context) {
		super(context, R.style.Translucent_dialog);
		this.context=context;
		setContentView(R.layout.work_room_member_menue_layout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.windowAnimations = R.style.res_menue_dialog;
		getWindow().setAttributes(params);
		initViews();
	}
	
	public void setListener(OnMenuActionListener listener){
		this.listener=listener;
	}

	public void initViews(){
		nameView=(TextView)findViewById(R.id.tv_name);
		badgeView=(ImageView)findViewById(R.id.iv_badge);
		introduceButton=(Button)findViewById(R.id.btn_introduce);
		permissionsButton=(Button)findViewById(R.id.btn_permissions);
		removeButton=(Button)findViewById(R.id.btn_remove);
		
		introduceButton.setOnClickListener(clickListener);
		permissionsButton.setOnClickListener(clickListener);
		removeButton.setOnClickListener(clickListener);
	}
	/**
	 * Sends the clicked view's id as menuId, so the listener has to compare it with the button
	 * ids. setListener must have been called before any button is tapped.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onMenuAction(v.getId());
		}
	};
	/**
	 * type is compared with the chief code to decide whether the permissions button is offered,
	 * and member.memberType decides whether remove is offered. If member.user is null, nothing is
	 * changed.
	 */
	public void bindMember(WorkRoomMemebers member,int type){
		UserInfo info=member.user;
		if(info != null){
			this.memberType=type;
			nameView.setText(info.getNickName());
			//是否VIP
			boolean isVip = info != null && !TextUtils.isEmpty(info.permItemCodeStr);
			UserIconHelper.applyUserStyle(context, nameView, info, isVip, false, false,true, null);
			//无法给自己“赋予权限”或移除自己
			if(info.getUserId() == MyApplication.getInstance().getSsoUserId()){
				permissionsButton.setVisibility(View.GONE);
				findViewById(R.id.line_permission).setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
			}else{
				permissionsButton.setVisibility(View.VISIBLE);
				findViewById(R.id.line_permission).setVisibility(View.VISIBLE);
				removeButton.setVisibility(View.VISIBLE);
			}
			//非馆长，隐藏赋予权限按钮
			if(type!= WorkShopMemeberEnums.chief.getCode()){
				permissionsButton.setVisibility(View.GONE);
				findViewById(R.id.line_permission).setVisibility(View.GONE);
			}
			//馆长不可移除
			if(member.memberType == WorkShopMemeberEnums.chief.getCode()){
				removeButton.setVisibility(View.GONE);
			}
		}
	}
}
