/*
 * Fetches the current user's starting wardrobe data from the clothes API, stores it in the local
 * database, and turns flat clothes-property lists into grouped models for choosing properties.
 * getPropertyAll sets the static dao, clothDao and sp fields and starts the request. Replies
 * arrive at the shared handler, which writes through those fields, so getPropertyAll must run
 * before any reply reaches it. Grouping follows one rule: a property with level 0 is a main
 * property, and any other property belongs to the main property whose id equals its level. Small
 * helpers also start push messaging, look for installed packages, show guide dialogs and test
 * input text.
 */
package com.galdarix.clothes.utl;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.dialog.GuideDialog;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.model.PropertyListModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.value.StaticValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PublicUtils
 * @Description:公共调用代码获取属性列表
 */
public class PublicUtils {
	/**
	 * Set only in getPropertyAll and reused by every later handler message, so they are null until
	 * that call has run.
	 */
	public static PropertyDao dao;
	public static SharedPreferencesUtil sp;
	public static ClothManagerDao clothDao;
	/**
	 * msg.what picks the kind of reply: 0 is the add-init data (owners, wardrobes, properties) and
	 * 2 is a list of clothes; any other value is passed on untouched.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			//新增衣物时的默认基本属性值
			case 0:
				// msg.obj holds the raw JSON reply text; only a reply with code 0 is stored, so
				// error replies write nothing to the database.
				String str = (String) msg.obj;
				com.galdarix.clothes.service.model.Message m = gson.fromJson(str,
						com.galdarix.clothes.service.model.Message.class);
				if (m.getCode() == 0) {
					String data = m.getJsonData().toString();
					// These start empty so that if a key is missing and getString throws, the Gson
					// parsing below works on empty text rather than on a half-read value.
					String familys="",wardrobes="",propertys="";
					try {
						JSONObject jsonObject = new JSONObject(data);
						familys = jsonObject.getString("familyMemberList");
						wardrobes = jsonObject.getString("wardrobeList");
						propertys = jsonObject.getString("clothesProperties");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<FamilyMember> familyMemberList = gson.fromJson(familys, new TypeToken<List<FamilyMember>>(){}.getType());
					List<SysWardrobe> SysWardrobeList = gson.fromJson(wardrobes, new TypeToken<List<SysWardrobe>>(){}.getType());
					List<SysClothesProperty> SysClothesPropertyList = gson.fromJson(propertys,
							new TypeToken<List<SysClothesProperty>>() {}.getType());
					Log.e("liub", "size == "+SysClothesPropertyList.size());
					// Owners, wardrobes and properties are written in this order, and the
					// wardrobes are tied to the user id saved under sp.USER.
					dao.addOwner(familyMemberList);
					dao.addWardrobe(SysWardrobeList, sp.getValue(sp.USER));
					//数据库插入属性项
					dao.addProperty(SysClothesPropertyList);
				}
				break;
			//将返回的衣物列表存入本地
			case 2:
				String jso = msg.obj.toString();
				Log.e("liub", "数据 === "+jso);
				if (jso != null && !"".equals(jso)) {
					com.galdarix.clothes.service.model.Message mess = gson.fromJson(jso, com.galdarix.clothes.service.model.Message.class);
					// Unlike case 0, a missing code is checked before the comparison with 0, so a
					// reply without a code is skipped instead of being unboxed.
					if (mess.getCode() != null && mess.getCode() == 0) {
						String message = mess.getJsonData().toString();
						List<ClothesInfo> clothList = gson.fromJson(message, new TypeToken<List<ClothesInfo>>(){}.getType());
						// Each ClothesInfo becomes one ClothAddModel row; numeric fields are
						// turned into text by appending "", so a wardrobe id of 3 is stored as
						// "3".
						for(ClothesInfo c : clothList){
							ClothAddModel model = new ClothAddModel();
							model.clothesImage = c.getClothesInfoImageUrl();
							model.clothesThumbnailOne = c.getClothesThumbnailOne();
							model.clothesThumbnailTwo = c.getClothesThumbnailTwo();
							model.clothesImageWidth = c.getClothesInfoImageWidth()+"";
							model.clothesImageHeight = c.getClothesInfoImageHeight()+"";
							model.propertyList = c.getPropertyList();
							model.wardrobeId = c.getWardrobeId()+"";
							model.belongId = c.getClothesInfoBelongId()+"";
							model.maintenanceModeId = c.getClothesInfoMaintenanceMode()+"";
							clothDao.addCloth(model);
						}
					}
				}
				break;
			default:
				break;
			}
			// Hands the message on to the base Handler once the reply has been stored.
			super.handleMessage(msg);
		}
	};
	/**
	 * Same shape as the server's clothesProperties array: level 0 marks a main property, and any
	 * other level is the id of its parent, so id 13 with level 2 sits under id 2.
	 */
	public static String jsonProperty = "[{\"clothesPropertyId\":1,\"clothesPropertyName\":\"品牌\",\"clothesPropertyDesc\":\"十大大声道\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":0},{\"clothesPropertyId\":2,\"clothesPropertyName\":\"类型\",\"clothesPropertyDesc\":\"asdasda\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":0},{\"clothesPropertyId\":3,\"clothesPropertyName\":\"款式\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":0},{\"clothesPropertyId\":4,\"clothesPropertyName\":\"材质\",\"clothesPropertyDesc\":\"水电费水电费\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":0},{\"clothesPropertyId\":5,\"clothesPropertyName\":\"季节\",\"clothesPropertyDesc\":\"士大夫似的\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":0},{\"clothesPropertyId\":6,\"clothesPropertyName\":\"保养方式\",\"clothesPropertyDesc\":\"撒大声地\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":2},{\"clothesPropertyId\":7,\"clothesPropertyName\":\"保养用品\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":2},{\"clothesPropertyId\":8,\"clothesPropertyName\":\"保养时间\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":0,\"clothesPropertyType\":2},{\"clothesPropertyId\":11,\"clothesPropertyName\":\"清风\",\"clothesPropertyDesc\":\"啊实打实\",\"clothesPropertyLevel\":1,\"clothesPropertyType\":1},{\"clothesPropertyId\":12,\"clothesPropertyName\":\"明月\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":1,\"clothesPropertyType\":1},{\"clothesPropertyId\":13,\"clothesPropertyName\":\"上衣\",\"clothesPropertyDesc\":\"啊实打实大师\",\"clothesPropertyLevel\":2,\"clothesPropertyType\":1},{\"clothesPropertyId\":14,\"clothesPropertyName\":\"裤子\",\"clothesPropertyDesc\":\"小撒打算\",\"clothesPropertyLevel\":2,\"clothesPropertyType\":1},{\"clothesPropertyId\":15,\"clothesPropertyName\":\"休闲\",\"clothesPropertyDesc\":\"阿斯顿撒旦\",\"clothesPropertyLevel\":3,\"clothesPropertyType\":1},{\"clothesPropertyId\":16,\"clothesPropertyName\":\"甜美\",\"clothesPropertyDesc\":\"阿斯顿撒\",\"clothesPropertyLevel\":3,\"clothesPropertyType\":1},{\"clothesPropertyId\":17,\"clothesPropertyName\":\"韩版\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":3,\"clothesPropertyType\":1},{\"clothesPropertyId\":18,\"clothesPropertyName\":\"韩版\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":3,\"clothesPropertyType\":1},{\"clothesPropertyId\":19,\"clothesPropertyName\":\"日版\",\"clothesPropertyDesc\":\"啊实打实大\",\"clothesPropertyLevel\":3,\"clothesPropertyType\":1},{\"clothesPropertyId\":20,\"clothesPropertyName\":\"纯棉\",\"clothesPropertyDesc\":\"阿打算\",\"clothesPropertyLevel\":4,\"clothesPropertyType\":1},{\"clothesPropertyId\":21,\"clothesPropertyName\":\"麻\",\"clothesPropertyDesc\":\"啊实打实\",\"clothesPropertyLevel\":4,\"clothesPropertyType\":1},{\"clothesPropertyId\":22,\"clothesPropertyName\":\"纤维\",\"clothesPropertyDesc\":\"阿斯顿撒\",\"clothesPropertyLevel\":4,\"clothesPropertyType\":1},{\"clothesPropertyId\":23,\"clothesPropertyName\":\"真丝\",\"clothesPropertyDesc\":\"撒旦法\",\"clothesPropertyLevel\":4,\"clothesPropertyType\":1},{\"clothesPropertyId\":24,\"clothesPropertyName\":\"春季\",\"clothesPropertyDesc\":\"撒粉是地方\",\"clothesPropertyLevel\":5,\"clothesPropertyType\":1},{\"clothesPropertyId\":25,\"clothesPropertyName\":\"夏季\",\"clothesPropertyDesc\":\"是打发a\",\"clothesPropertyLevel\":5,\"clothesPropertyType\":1},{\"clothesPropertyId\":26,\"clothesPropertyName\":\"秋季\",\"clothesPropertyDesc\":\"是打发\",\"clothesPropertyLevel\":5,\"clothesPropertyType\":1},{\"clothesPropertyId\":27,\"clothesPropertyName\":\"冬季\",\"clothesPropertyDesc\":\"士大夫似的a\",\"clothesPropertyLevel\":5,\"clothesPropertyType\":1},{\"clothesPropertyId\":28,\"clothesPropertyName\":\"干洗\",\"clothesPropertyDesc\":\"是打发\",\"clothesPropertyLevel\":6,\"clothesPropertyType\":1},{\"clothesPropertyId\":29,\"clothesPropertyName\":\"水洗\",\"clothesPropertyDesc\":\"是打发\",\"clothesPropertyLevel\":6,\"clothesPropertyType\":1},{\"clothesPropertyId\":30,\"clothesPropertyName\":\"打油\",\"clothesPropertyDesc\":\"士大夫似的\",\"clothesPropertyLevel\":6,\"clothesPropertyType\":1},{\"clothesPropertyId\":31,\"clothesPropertyName\":\"洗衣液\",\"clothesPropertyDesc\":\"史蒂芬孙\",\"clothesPropertyLevel\":7,\"clothesPropertyType\":1},{\"clothesPropertyId\":32,\"clothesPropertyName\":\"漂白水\",\"clothesPropertyDesc\":\"士大夫似的\",\"clothesPropertyLevel\":7,\"clothesPropertyType\":1},{\"clothesPropertyId\":33,\"clothesPropertyName\":\"柔顺剂\",\"clothesPropertyDesc\":\"士大夫似的发\",\"clothesPropertyLevel\":7,\"clothesPropertyType\":1},{\"clothesPropertyId\":34,\"clothesPropertyName\":\"15天\",\"clothesPropertyDesc\":\"士大夫似的\",\"clothesPropertyLevel\":8,\"clothesPropertyType\":1},{\"clothesPropertyId\":35,\"clothesPropertyName\":\"30天\",\"clothesPropertyDesc\":\"水电费水电费\",\"clothesPropertyLevel\":8,\"clothesPropertyType\":1},{\"clothesPropertyId\":36,\"clothesPropertyName\":\"6个月\",\"clothesPropertyDesc\":\"士大夫似的\",\"clothesPropertyLevel\":8,\"clothesPropertyType\":1},{\"clothesPropertyId\":37,\"clothesPropertyName\":\"一年\",\"clothesPropertyDesc\":\"史蒂芬孙\",\"clothesPropertyLevel\":8,\"clothesPropertyType\":1},{\"clothesPropertyId\":39,\"clothesPropertyName\":\"森马\",\"clothesPropertyDesc\":\"测试\",\"clothesPropertyLevel\":1,\"clothesPropertyType\":1},{\"clothesPropertyId\":40,\"clothesPropertyName\":\"test1\",\"clothesPropertyDesc\":\"测试\",\"clothesPropertyLevel\":1,\"clothesPropertyType\":1},{\"clothesPropertyId\":42,\"clothesPropertyName\":\"lee\",\"clothesPropertyDesc\":\"测试\",\"clothesPropertyLevel\":41,\"clothesPropertyType\":1},{\"clothesPropertyId\":44,\"clothesPropertyName\":\"纯棉麻布\",\"clothesPropertyDesc\":\"测试\",\"clothesPropertyLevel\":43,\"clothesPropertyType\":1}]";
	public static FamilyMember familyMember = new FamilyMember(-1, "我", "50",1, "80", "-1", "-1", 2,1,true);
	public static SysWardrobe sysWardrobe = new SysWardrobe(-1, "我的衣橱", 50, 0, -1,0,-1,2);
	
	
	/**
	 * 
	 * @Title: getPropertyAll
	 * @Description: 通过postHttp获取到属性值列表
	 * @param context
	 */
	public static void getPropertyAll(Context context) {
		// The shared static handler is given to HttpHelper, so the reply is handled above and
		// stored through the dao and sp fields set in the next lines.
		HttpHelper http = new HttpHelper(context, handler);
		dao = new PropertyDao(context);
		clothDao = new ClothManagerDao(context);
		String url = HostSettings.CLOTHES_MANAGER + "/api/clothes/addinit";
		Map<String, String> params = new HashMap<String, String>();
		// sp must exist before the user id is read for the request, and handler case 0 reads it
		// again when storing wardrobes.
		sp = new SharedPreferencesUtil(context);
		params.put("appuserid", sp.getValue(sp.USER));
		http.connectUrl(url, params, 0, 1);
	}



	/**
	 * 
	 * @Title: getPropertyList
	 * @Description:通过本地读取属性信息
	 * @param list
	 * @return List<PropertyListModel>
	 */
	public static List<PropertyListModel> getPropertyList(List<SysClothesProperty> list) {
		// Works in two passes over the same list: first it collects the main properties, then it
		// attaches each one's children and picks a default.
		List<PropertyListModel> lpm = new ArrayList<PropertyListModel>();
		// 放主属性
		for (SysClothesProperty obj : list) {
			if (obj.getClothesPropertyLevel() == 0) {
				PropertyListModel m = new PropertyListModel();
				m.id = obj.getClothesPropertyId() + "";
				m.name = obj.getClothesPropertyName();
				lpm.add(m);
			}
		}
		// 给主属性添加小属性
		for (PropertyListModel pml : lpm) {
			SysClothesProperty sp = null;
			for (SysClothesProperty pp : list) {
				// A child matches when its level, as text, equals the main id; with jsonProperty,
				// main "2" collects ids 13 and 14.
				if (pml.id.equals(pp.getClothesPropertyLevel() + "")) {
					// An entry named StaticValue.no_has is held back and put at index 0, so it
					// becomes the first choice; if several match, only the last one is kept.
					if (StaticValue.no_has.equals(pp.getClothesPropertyName())) {
						sp = pp;
					}else{
						pml.list.add(pp);
					}
				}
			}
			if(sp!=null){
				pml.list.add(0, sp);
			}
			// Main properties 6, 7 and 8 get no default selection. Every other main property takes
			// its first child, so it must have at least one child or get(0) throws
			// IndexOutOfBoundsException.
			if(!pml.id.equals("6")&&!pml.id.equals("7")&&!pml.id.equals("8")){
				// 每个主属性list值的第一个为默认值
				pml.twoId = pml.list.get(0).getClothesPropertyId() + "";
				pml.twoName = pml.list.get(0).getClothesPropertyName();
			}
		}
		return lpm;
	}
	
	/**
	 * 
	 * @Title: setPropertyList
	 * @Description: 拷贝上次纪录
	 * @param list 上次纪录信息
	 * @param pDao 数据库操作
	 * @param pList 设置好属性需要显示的主属性
	 * @return List<PropertyListModel>
	 */
	public static List<PropertyListModel> setPropertyList(List<SysClothesProperty> list,PropertyDao pDao,List<PropertyListModel> pList) {
		// Overwrites each main property's selection with the saved record whose level equals its
		// id. When several records share one parent, the last one in the list wins, and main
		// properties with no record keep their current selection.
		for(int i=0;i<pList.size();i++){
			PropertyListModel plm = pList.get(i);
			for (SysClothesProperty obj : list) {
				if (plm.id.equals(obj.getClothesPropertyLevel() + "")) {
					// 拷贝上次纪录
					plm.twoId = obj.getClothesPropertyId()+"";
					plm.twoName = obj.getClothesPropertyName();
				}
			}
		}
		return pList;
	}
	
	/**
	 * 
	 * @Title: setPropertyList
	 * @Description: 拷贝上次纪录
	 * @param list 上次纪录信息
	 * @param pDao 数据库操作
	 * @return List<PropertyListModel>
	 */
	public static List<PropertyListModel> setPropertyList(List<SysClothesProperty> list,PropertyDao pDao) {
		// Builds models only for the main properties that the saved records point to, not for the
		// full property list.
		List<PropertyListModel> lpm = new ArrayList<PropertyListModel>();
		// 放主属性
		for (SysClothesProperty obj : list) {
			// Looks up each record's parent by using its level as an id; records whose parent is
			// missing or is not level 0 add no model.
			SysClothesProperty sp = pDao.getPropertyModel(obj.getClothesPropertyLevel() + "");
			if (sp != null && sp.getClothesPropertyLevel() == 0) {
				PropertyListModel m = new PropertyListModel();
				m.id = sp.getClothesPropertyId() + "";
				m.name = sp.getClothesPropertyName();
				lpm.add(m);
			}
		}
		// 给主属性添加小属性
		for (PropertyListModel pml : lpm) {
			// Each matching record becomes both a child and the selection, so when several share a
			// parent, the last one is selected.
			for (SysClothesProperty pp : list) {
				if (pml.id.equals(pp.getClothesPropertyLevel() + "")) {
					pml.list.add(pp);
					// 拷贝上次纪录
					pml.twoId = pp.getClothesPropertyId()+"";
					pml.twoName = pp.getClothesPropertyName()+"";
				}
			}
		}
		return lpm;
	}

	/**
	 * Starts push messaging with the key read from the app's "api_key" metadata entry through
	 * Utils.getMetaValue.
	 */
	public static void initWithApiKey(Context context) {
		PushManager.startWork(context, 0,
				Utils.getMetaValue(context, "api_key"));
	}
	public static boolean versionPackage(String pac,Context context){
		// Gathers the package name of every installed package and then checks the list, so only an
		// exact package-name match returns true.
		List<String> appList = new ArrayList<String>();
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			String pack = packageInfo.applicationInfo.packageName;
			appList.add(pack);
		}
		return appList.contains(pac);
	}
	//提示操作步骤
	public static void showHint(Context context,int mark){
		// mark is passed to GuideDialog to choose which hint to show, and the dialog is styled
		// with R.style.Dialog.
		GuideDialog g = new GuideDialog(context, R.style.Dialog,mark);
		g.show();
	}
	public static boolean checkInput(String str){
		// The whole string must be one or more characters outside U+4E00–U+9FA5: "abc" gives true,
		// while "a衣" and "" give false.
		String regex = "[^\u4e00-\u9fa5]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}
}
