/*
 * Shows the signed-in member's account dashboard: profile, sign-in or sign-out controls, friend
 * and contact management, SDK version and publisher details. onViewCreated binds the views and
 * draws the profile from the cached login member, and onActivityCreated then starts the task from
 * getTask. Its result map arrives in onSuccess, which refreshes the cached member and redraws.
 * Each action button opens a confirmation and runs a request through its own PPCallbackDialog. On
 * success it either updates the friend controls in place or returns a PPAccount under the "value"
 * extra with RESULT_OK and finishes.
 */
package com.brareno.member.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.Contact;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.member.api.model.SnsSsoResult;
import com.brareno.member.dialog.PPProfilePhoneDialog;
import com.brareno.member.internal.PPMemberImpl;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;

import java.util.Locale;
import java.util.Map;

public class PPDashboardFragment extends PPTaskFragment<Map<String, Object>> {
	/**
	 * Every render method reads the login member from here, so onSuccess must store the new member
	 * here before redrawing.
	 */
	private PPAuth auth = PPAuth.Factory.getInstance();
	private LinearLayout llFriend;
	private LinearLayout llPhone;
	private TextView tvPhone;
	/**
	 * The enabled states of these three buttons follow the two flags in FriendsCheck, and each
	 * friend action re-derives or patches them.
	 */
	private Button btnFriendsAllDelete, btnFriendsGameDelete, btnFriendsRefresh;
	private TextView tvFriendsContacts, tvFriendsRefresh;
	private Button btnFriendsContacts;
	private Button btnFindPw;

	@Override
	protected String getTitle() {
		return getString(R.string.pp_dashboard);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.pp_frag_dashboard;
	}

	@Override
	protected AsyncTask<?, ?, ?> getTask() {
		// The combined request's result reaches onSuccess as a map of named entries.
		return PPMemberApi.requestFriendCheckAndMemberInfoAndSsoToken(ppCallback);
	}

	@Override
	public boolean isCloseButtonVisible() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		llFriend = (LinearLayout) view.findViewById(R.id.pp_ll_friend);
		llPhone = (LinearLayout) view.findViewById(R.id.pp_ll_phone);
		tvPhone = (TextView) view.findViewById(R.id.pp_tv_phone);
		btnFriendsAllDelete = (Button) view.findViewById(R.id.pp_btn_friends_all_delete);
		tvFriendsContacts = (TextView) view.findViewById(R.id.pp_tv_friends_contacts);
		btnFriendsContacts = (Button) view.findViewById(R.id.pp_btn_friends_contacts);
		btnFriendsGameDelete = (Button) view.findViewById(R.id.pp_btn_friends_game_delete);
		btnFriendsRefresh = (Button) view.findViewById(R.id.pp_btn_friends_refresh);
		tvFriendsRefresh = (TextView) view.findViewById(R.id.pp_tv_friends_refresh);
		btnFindPw = (Button) view.findViewById(R.id.pp_btn_find_pw);

		// setProfile and setUserTypeView use the login member without a null check, so with no
		// signed-in member the screen finishes before reaching them.
		Member loginMember = auth.getLoginMember();
		if (null == loginMember) {
			finish();
			return;
		}

		setProfile(view);
		setUserTypeView(view);
		setVersion(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request starts only after onViewCreated has bound the views that onSuccess writes
		// into.
		onTaskLoad();
	}

	@Override
	protected void onSuccess(Map<String, Object> data) {
		// The map is read by the keys "memberInfo", "friendsCheck" and "publisher". A missing
		// member ends handling early, which leaves the friend and publisher sections untouched.
		Member member = (Member) data.get("memberInfo");
		if (null == member) {
			return;
		}

		((PPAuthImpl) auth).setLoginMember(member);
		setProfile(getView());
		setUserTypeView(getView());

		FriendsCheck friendsCheck = (FriendsCheck) data.get("friendsCheck");
		if (null != friendsCheck) {
			// The friend section is drawn only when the member also has a contact record, because
			// setContacts reads its phone number and refresh date.
			if (null != member.getContact()) {
				setContacts(friendsCheck, member.getContact());
			}
		}

		AppPublisher publisher = (AppPublisher) data.get("publisher");
		if (null != publisher) {
			setPublisher(getView(), publisher);
			setCopyright(getView(), publisher);
		}
	}

	private void setProfile(View view) {
		Member member = auth.getLoginMember();

		ImageView ivProfile = (ImageView) view.findViewById(R.id.pp_image);
		PPImageUtil.displayImageUserRectangle(context, member.getProfileImgUrl(), ivProfile);

		TextView account = (TextView) view.findViewById(R.id.pp_tv_id);
		// An anonymous member has no email to show, so the caption switches to the member-number
		// text and the numeric id is printed using the default locale.
		if (member.getAnonymousYn() == YN.Y) {
			TextView accountGuide = (TextView) view.findViewById(R.id.pp_tv_id_guide);
			accountGuide.setText(R.string.pp_member_number);
			account.setText(String.format(Locale.getDefault(), "%d", member.getMemberId()));
		} else {
			account.setText(member.getEmail());
		}

		TextView nickname = (TextView) view.findViewById(R.id.pp_tv_nickname);
		nickname.setText(member.getNickname());
	}

	private void setUserTypeView(View view) {
		// An anonymous member gets a login button that merges the account and a logout button
		// relabelled as unregister. Both pass a PPAccount back to the caller under "value" and
		// finish on success.
		if (auth.getLoginMember().getAnonymousYn() == YN.Y) {
			Button btnLogin = (Button) view.findViewById(R.id.pp_btn_login);
			btnLogin.setVisibility(View.VISIBLE);
			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PPMember.Factory.getInstance().merge(getLifecycleActivity(), new PPCallback<PPAccount>() {
						@Override
						public void onSuccess(PPAccount data) {
							setResult(Activity.RESULT_OK, new Intent().putExtra("value", data));
							finish();
						}
					});
				}
			});

			View tvGuide = view.findViewById(R.id.pp_tv_login_guide);
			tvGuide.setVisibility(View.VISIBLE);

			Button btnLogout = (Button) view.findViewById(R.id.pp_btn_logout);
			btnLogout.setText(R.string.pp_dashboard_unregister);
			btnLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((PPMemberImpl) PPMember.Factory.getInstance()).unregisterAnonymousConfirm(
							getLifecycleActivity(), new PPCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean data) {
									setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
									finish();
								}
							});
				}
			});

		} else {
			Button btnLogout = (Button) view.findViewById(R.id.pp_btn_logout);
			btnLogout.setText(R.string.pp_logout);
			btnLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The SSO provider is fetched before the logout confirmation so the prompt can
					// vary. This callback dialog has no outer callback and reports failures
					// through the fragment's onFail.
					PPCallbackDialog<OAuthProviderResult> ppCallback = new PPCallbackDialog<OAuthProviderResult>(
							context, null) {
						@Override
						public void onSuccess(OAuthProviderResult data) {

							// Any sso_yn other than "N", including null, together with provider
							// "kakao" selects the dedicated confirmation with gravity 3. For
							// example, sso_yn "Y" with provider "google" falls through to the
							// generic prompt naming the nickname, with gravity 17.
							if (!"N".equals(data.getSso_yn())
									&& ("kakao".equals(data.getProvider()))) {
								onLogout(3, getString(R.string.pp_dashboard_logout_trot_confirm));
								return;
							}

							onLogout(
									17,
									getString(R.string.pp_dashboard_logout_confirm, auth.getLoginMember()
											.getNickname()));
						}

						@Override
						public void onFail(PPException e) {
							PPDashboardFragment.this.onFail(e);
						}
					};
					ppCallback.setTask(PPLoginSnsApi.requestProviderBySSO(ppCallback));
				}
			});
		}
	}

	private void setFindPw(final SnsSsoResult data) {
		final Member member = auth.getLoginMember();
		if (member.getAnonymousYn() == YN.Y) {
			return;
		}

		if (data.getSsoYn() == YN.Y && !data.getIsAbleToDisconnect()) {
			btnFindPw.setVisibility(View.GONE);
			return;
		}

		if (TextUtils.isEmpty(member.getRegPath())) {
			btnFindPw.setVisibility(View.VISIBLE);
			btnFindPw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PPWebUtil.openUrlView(PPDashboardFragment.this.context, getString(R.string.pp_find_pw_url) + "?from=ppsdk&lang=" + Locale.getDefault().toString());
				}
			});
		}
	}

	/**
	 * Draws the friend section from the two FriendsCheck flags and registers every listener again.
	 * Handlers call it after changing a flag, and each setOnClickListener replaces the earlier
	 * listener instead of adding another.
	 */
	private void setContacts(final FriendsCheck friendsCheck, final Contact contact) {
		llFriend.setVisibility(View.VISIBLE);

		// The phone row appears only when the number is non-empty. Picking a new number in
		// PPProfilePhoneDialog changes only the shown text, not the contact object.
		if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
			llPhone.setVisibility(View.VISIBLE);
			llPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PPProfilePhoneDialog(context, new PPCallback<String>() {
						@Override
						public void onSuccess(String data) {
							tvPhone.setText(data);
						}
					}).show();
				}
			});

			tvPhone.setText(contact.getPhoneNumber());
		}
		// Delete-all is enabled when either kind of friend exists. For example, contact friends
		// true and game friends false enables delete-all and refresh but disables game delete.
		btnFriendsAllDelete.setEnabled(friendsCheck.isExistContactFriends() || friendsCheck.isExistPpFriends());
		btnFriendsAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPDialogUtil.makeConfirmWithCancelDialog(context,
						getString(R.string.pp_friends_refresh_all_message), R.string.pp_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing cancel does nothing; any other button sends the delete
								// with (true, true), the same request this method uses with
								// (false, true) for contact friends and (true, false) for game
								// friends.
								if (AlertDialog.BUTTON_NEGATIVE == which) {
									return;
								}

								PPCallbackDialog<Boolean> ppCallback = new PPCallbackDialog<Boolean>(context, null) {
									@Override
									public void onSuccess(Boolean data) {
										// With both flags cleared, the redraw below switches the
										// contacts row to its restore state.
										btnFriendsAllDelete.setEnabled(false);
										btnFriendsGameDelete.setEnabled(false);
										btnFriendsRefresh.setEnabled(false);
										friendsCheck.setExistContactFriends(false);
										friendsCheck.setExistPpFriends(false);
										setContacts(friendsCheck, contact);
									}

									@Override
									public void onFail(PPException e) {
										PPDashboardFragment.this.onFail(e);
									}
								};
								ppCallback.setTask(PPFriendApi.requestFriendsDelete(true, true, ppCallback));
							}
						});
			}
		});

		// The contacts row switches between a delete action and a restore action depending on
		// whether contact friends exist.
		if (friendsCheck.isExistContactFriends()) {
			tvFriendsContacts.setText(R.string.pp_friends_contact_delete);
			btnFriendsContacts.setText(R.string.pp_btn_delete);
			btnFriendsContacts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PPDialogUtil.makeConfirmWithCancelDialog(context,
							getString(R.string.pp_friends_contact_delete_message), R.string.pp_btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AlertDialog.BUTTON_NEGATIVE == which) {
										return;
									}

									PPCallbackDialog<Boolean> ppCallback = new PPCallbackDialog<Boolean>(context,
											null) {
										@Override
										public void onSuccess(Boolean data) {
											// Delete-all stays enabled only while game friends
											// remain, judged by whether the game-delete button is
											// still enabled.
											if (!btnFriendsGameDelete.isEnabled()) {
												btnFriendsAllDelete.setEnabled(false);
											}
											btnFriendsRefresh.setEnabled(false);
											friendsCheck.setExistContactFriends(false);
											setContacts(friendsCheck, contact);
										}

										@Override
										public void onFail(PPException e) {
											PPDashboardFragment.this.onFail(e);
										}
									};
									ppCallback.setTask(PPFriendApi.requestFriendsDelete(false, true, ppCallback));
								}
							});
				}
			});
		} else {
			tvFriendsContacts.setText(R.string.pp_friends_contact_recovery);
			btnFriendsContacts.setText(R.string.pp_btn_add);
			btnFriendsContacts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PPDialogUtil.makeConfirmWithCancelDialog(context,
							getString(R.string.pp_friends_contact_recovery_message), R.string.pp_btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AlertDialog.BUTTON_NEGATIVE == which) {
										return;
									}

									PPCallbackDialog<Boolean> ppCallback = new PPCallbackDialog<Boolean>(context,
											null) {
										@Override
										public void onSuccess(Boolean data) {
											// Restoring re-enables delete-all and refresh and
											// redraws the row in its delete state. It then uploads
											// the device contacts again, which asks for the
											// contacts permission.
											btnFriendsAllDelete.setEnabled(true);
											btnFriendsRefresh.setEnabled(true);
											friendsCheck.setExistContactFriends(true);
											setContacts(friendsCheck, contact);

											exportContacts();
										}

										@Override
										public void onFail(PPException e) {
											PPDashboardFragment.this.onFail(e);
										}
									};
									ppCallback.setTask(PPFriendApi.requestFriendsRestore(ppCallback));
								}
							});
				}
			});
		}

		btnFriendsGameDelete.setEnabled(friendsCheck.isExistPpFriends());
		btnFriendsGameDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPDialogUtil.makeConfirmWithCancelDialog(context,
						getString(R.string.pp_friends_game_delete_message), R.string.pp_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AlertDialog.BUTTON_NEGATIVE == which) {
									return;
								}

								PPCallbackDialog<Boolean> ppCallback = new PPCallbackDialog<Boolean>(context, null) {
									@Override
									public void onSuccess(Boolean data) {
										// Removing game friends leaves the contacts row as it is,
										// so the buttons are patched directly without calling
										// setContacts.
										friendsCheck.setExistPpFriends(false);
										if (!friendsCheck.isExistContactFriends()) {
											btnFriendsAllDelete.setEnabled(false);
										}
										btnFriendsGameDelete.setEnabled(false);
										btnFriendsRefresh.setEnabled(false);
									}

									@Override
									public void onFail(PPException e) {
										PPDashboardFragment.this.onFail(e);
									}
								};
								ppCallback.setTask(PPFriendApi.requestFriendsDelete(true, false, ppCallback));
							}
						});
			}
		});

		// Refresh needs contact friends. The last refresh time, when known, is formatted as
		// yyyy-MM-dd HH:mm.
		btnFriendsRefresh.setEnabled(friendsCheck.isExistContactFriends());
		if (null != contact.getRefreshDt()) {
			tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date, DateFormat.format("yyyy-MM-dd HH:mm", contact.getRefreshDt().getTime())));
		}
		btnFriendsRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exportContacts();
			}
		});
	}

	private void setVersion(View view) {
		TextView tvVersion = (TextView) view.findViewById(R.id.pp_tv_version);
		tvVersion.setText(PPBase.Factory.getInstance().getSdkVersion());
	}

	private void setPublisher(View view, final AppPublisher publisher) {
		// Publisher details appear only when the default locale equals Locale.KOREA (ko_KR) or
		// Locale.KOREAN (ko); a locale such as ko_KP matches neither.
		if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
			view.findViewById(R.id.pp_ll_publisher).setVisibility(View.VISIBLE);
			TextView tvPublisher = (TextView) view.findViewById(R.id.pp_tv_publisher);
			tvPublisher.setText(publisher.getPublisherInfo());
			View tvLink = view.findViewById(R.id.pp_tv_publisher_link);
			tvLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PPWebUtil.openUrlView(context, publisher.getCompanyInfoLinkUrl());
				}
			});
		}
	}

	private void setCopyright(View view, final AppPublisher publisher) {
		TextView tvCopyright = (TextView) view.findViewById(R.id.pp_tv_copyright);
		tvCopyright.setText(publisher.getCopyRight());
	}

	/**
	 * Asks for READ_CONTACTS through PPPermissionManager and uploads the contacts only once it is
	 * granted. The returned Long is ignored, and the refresh label shows the "recent" text rather
	 * than a time.
	 */
	private void exportContacts() {
		String[] permissions = {android.Manifest.permission.READ_CONTACTS};
		PPPermissionManager.grantPermissions(getLifecycleActivity(), permissions,
				false, "", new PPCallback<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						PPCallbackDialog<Long> ppCallback = new PPCallbackDialog<Long>(context, null) {
							@Override
							public void onSuccess(Long data) {
								tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date, getString(R.string.pp_friends_refresh_recent)));
							}

							@Override
							public void onFail(PPException e) {
								PPDashboardFragment.this.onFail(e);
							}
						};
						ppCallback.setTask(PPMember.Factory.getInstance().exportContacts(context, ppCallback));
					}
				});
	}

	/**
	 * Shared logout confirmation where gravity positions the message. Only a choice other than
	 * cancel runs logout, which on success returns PPAccount(true) to the caller and finishes.
	 */
	private void onLogout(int gravity, String message) {
		PPDialogUtil.makeConfirmWithCancelDialog(context, 0, message, gravity, R.string.pp_logout, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AlertDialog.BUTTON_NEGATIVE == which) {
							return;
						}

						PPCallbackDialog<Boolean> ppCallback = new PPCallbackDialog<Boolean>(context, null) {
							@Override
							public void onSuccess(Boolean data) {
								setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
								finish();
							}

							@Override
							public void onFail(PPException e) {
								PPDashboardFragment.this.onFail(e);
							}
						};
						ppCallback.setTask(PPMember.Factory.getInstance().logout(getLifecycleActivity(), ppCallback));
					}
				});
	}
}
