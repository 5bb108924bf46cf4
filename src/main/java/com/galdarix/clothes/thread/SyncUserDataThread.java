/*
 * Uploads a signed-in user's locally stored family members, wardrobes and clothes to the
 * clothes-manager server on a background thread, then tells the caller through the handler. The
 * run first fetches the server's default member and wardrobe ids, then sends members one at a time
 * as a chain of asynchronous callbacks while it polls a counter. Wardrobes are then posted
 * synchronously, and clothes are sent asynchronously and counted the same way. The shared
 * uploadFailed flag decides at the end whether the local rows are deleted or kept for the next
 * sync.
 */
package com.galdarix.clothes.thread;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.dao.LocalWardrobeDao;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserDataThread extends Thread {
	private Gson gson;
	private SharedPreferencesUtil sp;
	/**
	 * Message code sent to the handler both when no user is signed in and when the sync has
	 * finished.
	 */
	public static final int SYNC_OVER = 10020;
	private FamilyMemberDao memberDao;
	private LocalWardrobeDao wardrobeDao;
	private ClothManagerDao managerDao;
	private Handler handler;
	/**
	 * Read by run and by the member callbacks, which index it with the position they were started
	 * for.
	 */
	private List<FamilyMember> members;
	private List<SysWardrobe> wardrobes;

	/**
	 * Each is raised once per member or cloth that is finished, whatever the outcome; run polls
	 * them against the list sizes to know when the asynchronous uploads are done.
	 */
	private int membersUploadSize, clothUploadSize;
	/**
	 * memberName keeps the base name of the member being sent, so the duplicate suffix replaces
	 * the last one instead of stacking; the index restarts at 0 for each member.
	 */
	private int memnerNameIndex = 0;
	private String memberName;

	/**
	 * These stay 0 when getsyncid gives no usable answer; clothes whose state is 2 are then sent
	 * with 0.
	 */
	private int defaultMemberId;
	private int defaultWardrobeId;
	/** 有数据因网络错误没有上传到服务端，本地数据保留到下次同步 */
	private volatile boolean uploadFailed;

	public SyncUserDataThread(Context ctx, Handler handler) {
		this.handler = handler;
		gson = new Gson();
		memberDao = new FamilyMemberDao(ctx);
		sp = new SharedPreferencesUtil(ctx);
		wardrobeDao = new LocalWardrobeDao(ctx);
		managerDao = new ClothManagerDao(ctx);
	}

	@Override
	public void run() {
		// With no stored user there is nothing to sync, so the handler is told at once and nothing
		// is uploaded or deleted.
		String userId = sp.getValue(sp.USER);
		if (userId.equals("")) {
			handler.sendEmptyMessage(SYNC_OVER);
			return;
		}
		// 获取到默认家庭成员id
		getMRMemberIdAndWardrobeid();

		// 上传每个家庭成员并保存相应的id值
		members = memberDao.getAllMemberByUserId(userId);
		int memberSize = members.size();
		// Only the first member is started here; each member's callback starts the next one, so
		// the server sees them strictly in order.
		if (memberSize != 0) {
			memberName = members.get(0).getFamilyMemberName();
			addOrUpdateMember(members.get(0),
					HostSettings.CLOTHES_MANAGER + "/api/family/add", 0);
		}

		// Busy-waits in one-second steps until every member callback has counted itself; with no
		// members both values are 0 and the loop is skipped.
		while (membersUploadSize != memberSize) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 柜架上传完后保存相应的id值
		wardrobes = wardrobeDao.getSysWardrobeAllByUserId(userId);
		int wardrobeSize = wardrobes.size();
		String s = "0";
		// 重名编号在所有柜架间累加
		int i = 0;
		// The suffix counter i is shared by all wardrobes. For example, if "Closet" clashes twice
		// it is sent as "Closet(1)" and then "Closet(2)", and a later clash on "Shoes" is sent as
		// "Shoes(3)".
		for (int j = 0; j < wardrobeSize; j++) {
			s = uploadWardrobe(wardrobes.get(j), j);
			String currentName = wardrobes.get(j).getSysWardrobeName();
			// currentName is captured before the loop, so each retry rebuilds the name from the
			// original rather than appending another suffix.
			while (s.equals("0")) {
				wardrobes.get(j).setSysWardrobeName(
						currentName + "(" + (++i) + ")");
				s = uploadWardrobe(wardrobes.get(j), j);
			}
		}

		// 最后利用utils上传所有衣物
		ArrayList<ClothesInfo> clothesInfos = managerDao.getClothInfoList(userId);
		int clothSize = clothesInfos.size();
		for (int k = 0; k < clothSize; k++) {
			// addConnectUrl throws here before any request is sent, so the cloth is counted as
			// finished at once and the wait below can still end.
			try {
				addConnectUrl(clothesInfos.get(k), k);
			} catch (NumberFormatException e) {
				// 所属家庭成员或柜架没有服务端id(没有上传成功)，这件衣物这次不上传
				uploadFailed = true;
				clothUploadSize++;
			}
		}
		// Same one-second polling as for members; onSuccess and onFailure each raise the counter
		// once per cloth.
		while (clothUploadSize != clothSize) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 数据上传完毕后需要把本条用户的数据删除掉，有没上传到服务端的则全部保留
		if (!uploadFailed) {
			memberDao.deleteByUserId(userId);
			wardrobeDao.deleteByUserId(userId);
			managerDao.deleteByUserId(userId);
		}
		// Sent after the deletes, so a receiver that re-reads local data sees the final state.
		handler.sendEmptyMessage(SYNC_OVER);
		super.run();
	}

	/**
	 * 同步衣柜
	 * 
	 * @return "0" 表示衣柜名称重复，否则为 "1"
	 */
	public String uploadWardrobe(SysWardrobe wardrobe, int position) {
		// "1" means move on. It is returned on success, on a network error, which also sets
		// uploadFailed, and on any non-duplicate error code.
		String s = "1";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appuserid", sp.getValue(sp.USER)));
		params.add(new BasicNameValuePair("wardrobename", ""
				+ wardrobe.getSysWardrobeName()));
		params.add(new BasicNameValuePair("wardrobecapacity", ""
				+ wardrobe.getSysWardrobeCapacity()));
		String result = postRequest(HostSettings.CLOTHES_MANAGER + "/api/wardrobe/add", params);
		// postRequest returns "" on failure, and Gson turns empty input into null, which is what
		// the first branch detects.
		Message messageRegist = gson.fromJson(result, Message.class);
		if (messageRegist == null) {
			// 没有应答(网络错误)
			uploadFailed = true;
		} else if (messageRegist.getCode() == null) {
			s = "1";
		} else if (messageRegist.getCode() == 0) {
			String jsonDaa = messageRegist.getJsonData().toString();
			// Going through Double accepts a numeric id written either way, e.g. "57.0" or "57",
			// giving 57.
			int wardrobeId = (int) Double.parseDouble(jsonDaa);
			wardrobeDao.updateServiceId(wardrobeId + "",
					wardrobes.get(position).getSysWardrobeId());
		} else if (messageRegist.getCode() == 400) {
			String jsonDaa = messageRegist.getJsonData().toString();
			// Only a 400 whose data carries the server's duplicate-name text asks run to rename
			// and retry.
			if (jsonDaa != null && jsonDaa.contains("不允许重复")) {
				return "0";
			}
		} else {
			s = "1";
		}
		return s;

	}

	/**
	 * 获取到默认家庭成员id和默认柜架成员id
	 */
	public void getMRMemberIdAndWardrobeid() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appuserid", sp.getValue(sp.USER)));
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/sync/getsyncid", params);
		try {
			Log.e("SyncData", "json == " + json);
			// An empty body from a failed postRequest cannot be parsed and lands in the
			// JSONException branch.
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 0) {
				JSONObject object2 = new JSONObject(object.getString("jsonData"));
				if(object2 != null && !object2.equals("null") && !object2.equals("")){
					defaultMemberId = object2.getInt("familyMemberId");
					defaultWardrobeId = object2.getInt("sysWardrobeId");
				}
			}
		} catch (JSONException e) {
			// 没有应答(网络错误)：默认成员和柜架的id未知，属于它们的衣物上传不了
			uploadFailed = true;
		}
	}

	/**
	 * post同步请求，返回响应内容，失败时返回空字符串
	 */
	public String postRequest(String uriAPI, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Stays empty on any non-200 status or I/O error, so callers see "" instead of an
		// exception.
		String strResult = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	// 添加衣物
	private void addConnectUrl(ClothesInfo clothesInfo, int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", sp.getValue(sp.USER) + "");
		params.addBodyParameter("clothesimage", new File(
				clothesInfo.getClothesInfoImageUrl()));
		params.addBodyParameter("clothesimagewidth",
				clothesInfo.getClothesInfoImageWidth() + "");
		params.addBodyParameter("clothesimageheight",
				clothesInfo.getClothesInfoImageHeight() + "");
		params.addBodyParameter("clothesthumbnailone", new File(
				clothesInfo.getClothesThumbnailOne()));
		params.addBodyParameter("clothesthumbnailtwo", new File(
				clothesInfo.getClothesThumbnailTwo()));
		String propertyListString = clothesInfo.getPropertyList();
		params.addBodyParameter("propertylist", propertyListString);

		// 判断如果根据state判断为属于默认家庭成员则上传最新默认家庭成员id
		if (clothesInfo.getState() == 2) {
			// State 2 marks a cloth owned by the default member, which takes the default id
			// fetched at the start of this run.
			clothesInfo.setClothesInfoBelongId(defaultMemberId);
		}

		// 同理判断属于默认柜架成员也上传最新的默认柜架成员id
		if (clothesInfo.getStateWardrobe() == 2) {
			clothesInfo.setWardrobeId(defaultWardrobeId);
		}

		// State 0 means the owner id is local and must be swapped for the server id saved when the
		// member was uploaded. If that member was never uploaded, the stored value does not parse
		// and the NumberFormatException reaches run.
		if (clothesInfo.getState() == 0) {
			String serviceId = memberDao.getServiceIdByid(clothesInfo
					.getClothesInfoBelongId()
					+ "");
			clothesInfo.setClothesInfoBelongId(Integer.parseInt(serviceId));
		}
		// The wardrobe id is swapped the same way, using the service id saved by uploadWardrobe.
		if (clothesInfo.getStateWardrobe() == 0) {
			String serviceId = wardrobeDao.getServiceIdByid(clothesInfo
					.getWardrobeId()
					+ "");
			clothesInfo.setWardrobeId(Integer.parseInt(serviceId));
		}

		params.addBodyParameter("clothesmaintenancecreatetime", System.currentTimeMillis() + "");
		Log.e("SyncData", "model.getWardrobeId() == " + clothesInfo.getWardrobeId());
		params.addBodyParameter("wardrobeid", clothesInfo.getWardrobeId() + "");
		params.addBodyParameter("belongid", clothesInfo.getClothesInfoBelongId() + "");
		params.addBodyParameter("maintenancemodeid", clothesInfo.getClothesInfoMaintenanceMode() + "");
		uploadCloth(params, HostSettings.CLOTHES_MANAGER + "/api/clothes/add", position, clothesInfo);
	}

	// 利用utils上传衣服
	public void uploadCloth(RequestParams params, String uploadHost,
			final int position, final ClothesInfo model) {
		// The 20000 values are milliseconds, for the request timeout and for how long a cached
		// response stays valid.
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(20000);
		http.send(HttpRequest.HttpMethod.POST, uploadHost,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("SyncData", "同步result === " + json);
						Message messageRegist = gson.fromJson(json, Message.class);
						// Counted before the reply is examined, so every reply that reaches
						// onSuccess finishes the cloth, whatever its code. Only onFailure marks
						// the sync as failed.
						clothUploadSize++;
						if (messageRegist == null || messageRegist.getCode() == null) {
						} else if (messageRegist.getCode() == 400) {
						} else if (messageRegist.getCode() == 0) {
							// Only a code-0 reply removes the two thumbnail files from disk; the
							// full image is left in place.
							File delPicOne = new File(
									model.getClothesThumbnailOne());
							if (delPicOne != null)
								delPicOne.delete();
							File delPicTwo = new File(
									model.getClothesThumbnailTwo());
							if (delPicTwo != null)
								delPicTwo.delete();
						}
						return;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						uploadFailed = true;
						clothUploadSize++;
					}
				});
	}

	/**
	 * 这个方法是添加或更新家庭成员
	 * 
	 * @param familyMemberModel
	 */
	private void addOrUpdateMember(FamilyMember familyMemberModel, String url,
			final int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", sp.getValue(sp.USER));
		// Members without a picture still send the familyimage field, as an empty string.
		if (familyMemberModel.getFamilyImageUrl() != null
				&& !familyMemberModel.getFamilyImageUrl().equals("")) {
			params.addBodyParameter("familyimage",
					new File(familyMemberModel.getFamilyImageUrl()));
		} else {
			params.addBodyParameter("familyimage", "");
		}

		params.addBodyParameter("familyname",
				familyMemberModel.getFamilyMemberName() + "");
		params.addBodyParameter("familysex",
				familyMemberModel.getFamilyMemberSex() + "");
		params.addBodyParameter("familyage",
				familyMemberModel.getFamilyMemberAge() + "");

		params.addBodyParameter("familyheight",
				familyMemberModel.getFamilyMemberHeight() + "");
		uploadMember(params, url, position);
	}

	public void uploadMember(RequestParams params, String uploadHost,
			final int position) {
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(20000);
		http.send(HttpRequest.HttpMethod.POST, uploadHost,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Message messageRegist = gson.fromJson(json, Message.class);

						// An unparseable reply counts the member as done and moves on without
						// marking the sync failed.
						if (messageRegist == null || messageRegist.getCode() == null) {
							membersUploadSize++;
							uploadNextMember(position);
							return;
						} else if (messageRegist.getCode() == 0) {
							membersUploadSize++;
							memnerNameIndex = 0;
							String jsonDaa = messageRegist.getJsonData()
									.toString();
							int familyId = (int) Double.parseDouble(jsonDaa);
							memberDao.updateServiceId(familyId + "",
									members.get(position).getFamilyMemberId());
							// Same step as uploadNextMember, done inline after the name index has
							// been reset above.
							if (members.size() - 1 > position) {
								memberName = members.get(position + 1)
										.getFamilyMemberName();
								addOrUpdateMember(members.get(position + 1),
										HostSettings.CLOTHES_MANAGER + "/api/family/add", position + 1);
							}
							return;
						} else if (messageRegist.getCode() == 400) {
							String jsonDaa = messageRegist.getJsonData()
									.toString();
							// The duplicate retry sends the same position again without raising
							// membersUploadSize, so run keeps waiting until a different answer
							// arrives. For example, "Mom" is retried as "Mom(1)", then as
							// "Mom(2)".
							if (jsonDaa != null && jsonDaa.contains("不允许重复")) {
								members.get(
										position)
										.setFamilyMemberName(
												memberName
														+ "(" + (++memnerNameIndex) + ")");
								addOrUpdateMember(members.get(position),
										HostSettings.CLOTHES_MANAGER + "/api/family/add", position);
							} else {
								Log.e("xxx", "同步家庭成员json=" + jsonDaa);
								membersUploadSize++;
								uploadNextMember(position);
							}
						} else {
							String jsonDaa = messageRegist.getJsonData().toString();
							Log.e("xxx", "同步家庭成员json=" + jsonDaa);
							membersUploadSize++;
							uploadNextMember(position);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure keeps all local data for the next sync but still lets
						// the remaining members go.
						uploadFailed = true;
						membersUploadSize++;
						uploadNextMember(position);
					}
				});

	}

	/** A member that could not be uploaded must not stop the others: go on with the next one. */
	private void uploadNextMember(int position) {
		// Resetting here makes sure a suffix count from one member never carries over to the next.
		memnerNameIndex = 0;
		if (members.size() - 1 > position) {
			memberName = members.get(position + 1).getFamilyMemberName();
			addOrUpdateMember(members.get(position + 1), HostSettings.CLOTHES_MANAGER + "/api/family/add", position + 1);
		}
	}
}
