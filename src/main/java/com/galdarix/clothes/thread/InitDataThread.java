/*
 * Fetches shared reference data and one user's wardrobe data from the clothes-manager server on a
 * background thread, stores it through local DAOs and shared preferences, and reports progress to
 * the UI through a Handler. run first loads the property and scene lists, which need no user.
 * Then, only for a user id that is neither empty nor "-1", it loads the avatar/name payload, user
 * info, add-clothes init lists, family members and clothes, in that order. Every request goes
 * through postRequest, which returns an empty string on a non-200 status or an I/O error, so each
 * caller checks for empty before parsing. Member images are cached as ".tmp" files under a
 * PhotoWallFalls folder on external storage and reused when non-empty.
 */
package com.galdarix.clothes.thread;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.dao.ClothNetManagerDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dao.SceneDao;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.service.model.SceneInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.ui.MainActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.widget.waterfall.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitDataThread  extends Thread {
	/**
	 * Receives GET_HEAD_ERROR, GET_HEAD_SU with the raw JSON as obj, and INIT_SU once loading
	 * finishes.
	 */
	private Handler handler;
	private String userId;
	private Gson gson;
	private PropertyDao dao;
	private Context context;
	private ClothNetManagerDao clothDao;
	private SharedPreferencesUtil sp;
	private ImageLoader imageLoader;
	/**
	 * Only builds the helpers; the network work happens in run, so the caller must start the
	 * thread instead of calling run on the UI thread.
	 */
	public InitDataThread(Handler handler,String userId,Context context){
		this.handler=handler;
		this.userId=userId;
		this.gson=new Gson();
		this.context=context;
		dao=new PropertyDao(context);
		clothDao=new ClothNetManagerDao(context);
		sp=new SharedPreferencesUtil(context);
		imageLoader=ImageLoader.getInstance();
	}
	@Override
	public void run() {
		initProperty();
		initScene();
		// An empty id or "-1" means there is no user to load, so only the shared property and
		// scene data is fetched before INIT_SU is sent.
		if (!userId.equals("")&&!userId.equals("-1")) {
			String json = loasHead();
			// loasHead turns every failure into "", so this one check covers network errors,
			// non-200 replies and non-zero codes.
			if (json.equals("")) {
				handler.sendEmptyMessage(MainActivity.GET_HEAD_ERROR);
			} else {
				sendMessage(json, MainActivity.GET_HEAD_SU);
			}
			// These loads run one after another on this thread, and each only logs its JSON or
			// network errors, so INIT_SU follows even when some of them stored nothing.
			initUserData();
			initPropert();
			initMembers();
			initClothes();
			handler.sendEmptyMessage(MainActivity.INIT_SU);
			super.run();
		}else{
			handler.sendEmptyMessage(MainActivity.INIT_SU);
		}
		
	}

	/**
	 * Posts the user id and, when the reply code is 0, saves the jsonData text as-is; for example,
	 * user 42 is saved under the key "42_user_info".
	 */
	private void initUserData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/userinterface/finduserinfo", params);
		if (json != null && !json.equals("")) {
			Message mess = new Message();
			try {
				JSONObject jsonO = new JSONObject(json);
				mess.setCode(jsonO.getInt("code"));
				mess.setJsonData(jsonO.get("jsonData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSONException above leaves the Message partly filled, so the code is null-checked
			// before it is compared.
			if (mess.getCode() != null && mess.getCode() == 0) {
				String data = mess.getJsonData().toString();
				sp.saveValue(userId + "_user_info", data);
			}
		}
	}

	/**
	 * Caches the raw family-member JSON under "<userId>_member_list", then parses it so each
	 * member's non-empty image URL can be downloaded; the local paths that downloadImage returns
	 * are not kept.
	 */
	private void initMembers() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appuserid", userId));
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/family/list",
				params);
		if (json != null && !json.equals("")) {
			Message messageRegist = gson.fromJson(json, Message.class);
			if (messageRegist.getCode() == 0) {
				String data = messageRegist.getJsonData().toString();
				sp.saveValue(userId + "_member_list", data);
				List<FamilyMember> models = gson.fromJson(messageRegist
						.getJsonData().toString(),
						new TypeToken<List<FamilyMember>>() {
						}.getType());
				int size = models.size();
				if (size!= 0) {
					for (int i = 0; i < size; i++) {
						String url = models.get(i).getFamilyImageUrl();
						if (url != null&&!url.equals("")) {
							downloadImage(url);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Expects a server-relative image path and returns the absolute local file path, or "" when
	 * the download fails; a non-empty cached file is returned without any network access.
	 */
	private String downloadImage(String imageUrl) {
		String localPath="";
		
		//先判断本地是否存在
		localPath=isExists(imageUrl);
		if(localPath.equals("")){
			FileOutputStream fos;
			// The host is prefixed only after the cache lookup, but both lookups take the text
			// after the last '/', so "/upload/a.jpg" maps to ".../PhotoWallFalls/a.jpg.tmp" in
			// both cases.
			imageUrl=HostSettings.CLOTHES_MANAGER + imageUrl;
			URL url;
			HttpURLConnection conn = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			File imageFile = null;
			try {
				url = new URL(imageUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				// Waits 5 s to connect and 15 s between reads before throwing, which lands in the
				// catch below.
				conn.setConnectTimeout(5*1000);
				conn.setReadTimeout(15*1000);
				conn.connect();
				bis = new BufferedInputStream(conn.getInputStream());
				imageFile = new File(getImagePath(imageUrl));
				fos = new FileOutputStream(imageFile);
				bos = new BufferedOutputStream(fos);
				// Copies in 1024-byte chunks and flushes after each one, so the bytes reach the
				// file stream as they arrive.
				byte buffer[] = new byte[1024];
				int length = 0;
				while ((length = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
					bos.flush();
				}
				localPath=imageFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				// 下载中断的残缺图片不保留，下次重新下载
				if (imageFile != null) {
					imageFile.delete();
				}
			} finally {
				// Streams and the connection are closed here on both the success and the failure
				// path; an IOException while closing is only logged.
				try {
					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();
					if (conn != null)
						conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return localPath;
	}
	/** 获取需要存储图片的全路径 */
	private String getImagePath(String url) {
		String path = "";
		//文件名
		int k = url.lastIndexOf("/");
		// With no '/' at all, lastIndexOf gives -1 and the whole URL becomes the file name.
		String fileName = url.substring(k+1);
		fileName += ".tmp";
		//文件目录
		String SdCardPath = Environment.getExternalStorageDirectory().getPath();
		String createPath = SdCardPath + "/PhotoWallFalls/";
		File file = new File(createPath);
		// The folder is created on demand, so the first download also sets up the cache directory.
		if (!file.exists()) {
			// 创建文件夹
			file.mkdirs();
		}
		path = createPath + fileName;
		return path;
	}
	/** 本地已存在非空图片文件时返回其路径，否则返回空串 */
	private String isExists(String url) {
		String path = "";
		//文件名
		int k = url.lastIndexOf("/");
		// Must build the same name and folder as getImagePath, or cached files would never be
		// found.
		String fileName = url.substring(k+1);
		fileName += ".tmp";
		//文件目录
		String SdCardPath = Environment.getExternalStorageDirectory().getPath();
		String createPath = SdCardPath + "/PhotoWallFalls/";
		path = createPath + fileName;
		File file=new File(path);
		// A zero-length file counts as missing, so an empty earlier write is downloaded again.
		if (file.exists()&&file.length()>0) {
			return file.getAbsolutePath();
		}else {
			return "";
		}
	}

	/**
	 * Fetches the lists used when adding clothes (family members, wardrobes and clothes
	 * properties) and writes all three through the property DAO, with wardrobes tied to this user.
	 */
	private void initPropert() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appuserid", userId));
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/clothes/addinit",
				params);
		if (json != null && !json.equals("")) {
			Message messageRegist = gson.fromJson(json, Message.class);
			if (messageRegist.getCode() == 0) {
				String data = messageRegist.getJsonData().toString();
				List<FamilyMember> listOwner = null;
				List<SysWardrobe> listWardrobe = null;
				List<SysClothesProperty> listProperty = null;
				String owner = "";
				String wardrobe = "";
				String property = "";
				try {
					JSONObject jsonObj = new JSONObject(data);
					// The keys are read in order inside one try, so a missing key also leaves
					// every later string as "", and Gson turns "" into a null list that is still
					// passed to the DAO.
					owner = jsonObj.getString("familyMemberList");
					wardrobe = jsonObj.getString("wardrobeList");
					property = jsonObj.getString("clothesProperties");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listOwner = gson.fromJson(owner,
						new TypeToken<List<FamilyMember>>() {
						}.getType());
				listWardrobe = gson.fromJson(wardrobe,
						new TypeToken<List<SysWardrobe>>() {
						}.getType());
				listProperty = gson.fromJson(property,
						new TypeToken<List<SysClothesProperty>>() {
						}.getType());

				dao.addOwner(listOwner);
				dao.addWardrobe(listWardrobe,userId);
				dao.addProperty(listProperty);
			}
		}
	}
	/**
	 * 初始化属性数据
	 */
	private void initProperty() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/property/all", params);
		Log.e("initdata", "json == "+json);
		if (json != null && !json.equals("")) {
			JSONObject jsonObj=null;
			try {
				jsonObj = new JSONObject(json);
				// getString coerces a numeric code, so both 0 and "0" match.
				if(jsonObj.getString("code").equals("0")){
					String data=jsonObj.getString("jsonData");
					JSONArray jsonArray=new JSONArray(data);
					List<SysClothesProperty> listProperty=new ArrayList<SysClothesProperty>();
					// Each entry needs all four fields; one missing field throws, ends the loop
					// and skips addProperty, so nothing from this reply is stored.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js=new JSONObject(jsonArray.getString(i));
						SysClothesProperty sys=new SysClothesProperty();
						sys.setClothesPropertyId(js.getInt("clothesPropertyId"));
						sys.setClothesPropertyName(js.getString("clothesPropertyName"));
						sys.setClothesPropertyLevel(js.getInt("clothesPropertyLevel"));
						sys.setClothesPropertyType(js.getInt("clothesPropertyType"));
						listProperty.add(sys);
					}
					dao.addProperty(listProperty);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wraps the payload and message code in an Android Message for the UI handler.
	 */
	private  void sendMessage(Object obj,int what){
		android.os.Message msg=new android.os.Message();
		msg.obj=obj;
		msg.what=what;
		this.handler.sendMessage(msg);
	}
	/**
	 * 初始化场景数据
	 */
	private void initScene() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/sceneInfo/sceneInfo",
				params);
		if (json != null && !json.equals("")) {
			Message messageRegist = gson.fromJson(json, Message.class);
			if (messageRegist.getCode() != null
					&& messageRegist.getCode() == 0) {
				List<SceneInfo> scenes = gson.fromJson(messageRegist.getJsonData()
						.toString(), new TypeToken<List<SceneInfo>>() {
				}.getType());
				// A fixed first entry with id -1 is added before the server scenes, so it always
				// sits at the top of the stored list.
				SceneInfo sceneInfo=new SceneInfo();
				sceneInfo.setSceneId(-1);
				sceneInfo.setSceneName("推荐");
				List<SceneInfo> datas=new ArrayList<SceneInfo>();
				datas.add(sceneInfo);
				datas.addAll(scenes);
				SceneDao dao=new SceneDao(context);
				dao.addScene(datas);
			}
		}
	}

	/**
	 * Returns the raw response only when its code is 0; a missing reply, a null code or any other
	 * code gives "".
	 */
	public String loasHead() {
		String json = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		json = this.postRequest(HostSettings.CLOTHES_MANAGER + "/api/userinterface/findphoandname", params);
		if (json != null && !json.equals("")) {
			Message messageAdd = gson.fromJson(json, Message.class);
			if (messageAdd.getCode() == null) {
				json = "";
			} else {
				if (messageAdd.getCode() != 0) {
					json = "";
				}
			}
		} else {
			json = "";
		}
		return json;
	}
	/**
	 * Sends the params form-encoded as UTF-8 on a new client for each call, with a 5000 ms
	 * connection timeout and a 10000 ms socket timeout; only a 200 reply body is returned,
	 * otherwise "".
	 */
	public String postRequest(String url, List<NameValuePair> params) {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 5000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Parses the user's clothes by hand, stores them through the cloth DAO and then starts an
	 * image load for each one that has a URL.
	 */
	public void initClothes() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appuserid", userId));
		String json = postRequest(HostSettings.CLOTHES_MANAGER + "/api/clothes/allbyuserid", params);
		Log.e("initdata", "json == "+json);
		if (json != null && !json.equals("")) {
			JSONObject jsonO = null;
			try {
				List<ClothesInfo> list = new ArrayList<ClothesInfo>();
				jsonO = new JSONObject(json);
				// The whole loop shares one try, so a single malformed entry throws before
				// addCloth and none of the reply's clothes are stored.
				if (jsonO.getString("code").equals("0")) {
					JSONArray jsonArray = new JSONArray(
							jsonO.getString("jsonData"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = new JSONObject(
								jsonArray.getString(i));
						ClothesInfo info = new ClothesInfo();
						info.setClothesInfoId(jsonObj.getInt("clothesInfoId"));
						info.setClothesInfoStatus(jsonObj
								.getInt("clothesInfoStatus"));
						info.setClothesInfoImageUrl(jsonObj
								.getString("clothesInfoImageUrl"));
						info.setClothesInfoMaintenanceMode(jsonObj
								.getInt("clothesInfoMaintenanceMode"));
						info.setClothesInfoBelongId(jsonObj
								.getInt("clothesInfoBelongId"));
						// The thumbnails and maintenance time are optional and are set only when
						// present; every other field read here is required.
						if (jsonObj.has("clothesThumbnailOne")) {
							info.setClothesThumbnailOne(jsonObj
									.getString("clothesThumbnailOne"));
						}
						if (jsonObj.has("clothesThumbnailTwo")) {
							info.setClothesThumbnailTwo(jsonObj
									.getString("clothesThumbnailTwo"));
						}
						if (jsonObj.has("clothesMaintenanceCreatetime")) {
							info.setClothesMaintenanceCreatetime(jsonObj
									.getString("clothesMaintenanceCreatetime"));
						}
						info.setClothesInfoImageHeight(jsonObj
								.getString("clothesInfoImageHeight"));
						info.setClothesInfoImageWidth(jsonObj
								.getString("clothesInfoImageWidth"));
						info.setClothesGroupId(jsonObj
								.getString("clothesGroupId"));
						info.setWardrobeId(jsonObj
								.getInt("wardrobeId"));
						// The nested wardrobe, family member and property list are kept as raw
						// JSON strings rather than parsed.
						info.setWardrobeJson(jsonObj
								.getString("sysWardrobe"));
						info.setFamilyJson(jsonObj
								.getString("familyMember"));
						info.setPropertyJson(jsonObj
								.getString("sysClothesPropertieList"));
						// Each record is tagged with the user id so clothes from different users
						// can share the local store.
						info.setUser(userId);
						list.add(info);
					}
				}
				if (list != null&&list.size()>0) {
					clothDao.addCloth(list);
					for(ClothesInfo in:list){
						String url=in.getClothesInfoImageUrl();
						if (url!=null&&!url.equals("")) {
							// A new ImageView that is never attached is passed just to start the
							// image request for each URL.
							HttpHelper.setImage(new ImageView(context), HostSettings.CLOTHES_MANAGER + url, context);
						}
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
