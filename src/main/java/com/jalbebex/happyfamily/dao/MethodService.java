/*
 * Fetches JSON from server endpoints and turns each reply into the entity objects the app
 * displays. Each static method builds its address as UrlManager.BASEURL plus a query fragment,
 * gets the reply text from HttpUtil.getJson, parses it with org.json, checks a success flag and
 * copies named fields into new entities. Catalogue calls treat "code" equal to "success" as
 * success. Member calls send a map of values and treat "errMessage" equal to "OK" as success.
 * Every JSONException is caught inside the method, so callers get an object or list back on every
 * parse failure and must inspect its contents or its code flag.
 */
package com.jalbebex.happyfamily.dao;

import com.jalbebex.happyfamily.entity.ConsumeInfoEntity;
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.entity.SpecialEntity;
import com.jalbebex.happyfamily.entity.UnionEntity;
import com.jalbebex.happyfamily.entity.UserInfo;
import com.jalbebex.happyfamily.upgrade.VersionEntity;
import com.jalbebex.happyfamily.util.HttpUtil;
import com.jalbebex.happyfamily.util.ResultEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and no shared state, so each method depends only on its arguments and the server
 * reply, and the methods can be called in any order.
 */
public class MethodService {
	
	/**
	 * Always returns a non-null UnionEntity holding two lists, which stay empty when the reply is
	 * not a success. Special entries carry tags and begin_time_ago, while sale entries carry type
	 * instead.
	 */
	public static UnionEntity getMainDate(
			String url) {
		UnionEntity unionList = new UnionEntity();
		
		ArrayList<SpecialEntity> specialList = new ArrayList<SpecialEntity>();
		ArrayList<SpecialEntity> saleList = new ArrayList<SpecialEntity>();
		
		// The url argument is appended with no separator, so the caller supplies the whole query
		// fragment, as the fixed calls below do with strings such as "&a=login".
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object = new JSONObject(json);
			// If "code" is missing, getString throws, the catch below runs, and both lists come
			// back empty.
			if (object.getString("code").equals("success")) {
				JSONArray special=object.getJSONArray("special");
				// Both arrays are looked up before either loop runs, so a reply without "sale"
				// yields no special entries either.
				JSONArray sales=object.getJSONArray("sale");
				for (int i = 0; i < special.length(); i++) {
					SpecialEntity spec=new SpecialEntity();
					spec.setId(special.getJSONObject(i).getInt("id"));
					spec.setMainTitle(special.getJSONObject(i).getString("main_title"));
					spec.setViceTitle(special.getJSONObject(i).getString("vice_title"));
					spec.setBeginTime(special.getJSONObject(i).getString("begin_time"));
					spec.setTags(special.getJSONObject(i).getString("tags"));
					spec.setCoverPath(special.getJSONObject(i).getString("cover_path"));
					spec.setEndTime(special.getJSONObject(i).getString("end_time"));
					spec.setCtime(special.getJSONObject(i).getString("ctime"));
					// The begin_time_ago value is kept only for special entries; sale entries
					// never set agoTime.
					spec.setAgoTime(special.getJSONObject(i).getString("begin_time_ago"));
					specialList.add(spec);
				}
				for (int i = 0; i < sales.length(); i++) {
					SpecialEntity spec=new SpecialEntity();
					spec.setId(sales.getJSONObject(i).getInt("id"));
					spec.setMainTitle(sales.getJSONObject(i).getString("main_title"));
					spec.setViceTitle(sales.getJSONObject(i).getString("vice_title"));
					spec.setBeginTime(sales.getJSONObject(i).getString("begin_time"));
					spec.setCoverPath(sales.getJSONObject(i).getString("cover_path"));
					spec.setEndTime(sales.getJSONObject(i).getString("end_time"));
					spec.setCtime(sales.getJSONObject(i).getString("ctime"));
					// Sale entries set type but not tags, so their tags keep the entity's default
					// value.
					spec.setType(sales.getJSONObject(i).getString("type"));
					saleList.add(spec);
				}
			} 
		} catch (JSONException e) {
			// Entries added before a failing field are kept. With 3 special items and a bad second
			// sale item, the result holds 3 specials and 1 sale.
			e.printStackTrace();
		}
		unionList.setSpecialList(specialList);
		unionList.setSaleList(saleList);
		return unionList;
	}
	
	/**
	 * Maps each element of "data" with its logo as the image and cover_img as the photo.
	 * getALLBandList below performs exactly the same mapping.
	 */
	public static ArrayList<GoodsEntity> getGoodsList(
			String url) {
		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object = new JSONObject(json);
			if (object.getString("code").equals("success")) {
				// A success reply without a "data" array throws here, so the list comes back
				// empty.
				JSONArray goods=object.getJSONArray("data"); 
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("logo"));
					gEntity.setGoodsIntroduce(goods.getJSONObject(i).getString("content"));
					gEntity.setBeginTime(goods.getJSONObject(i).getString("begin_time"));
					gEntity.setEndTime(goods.getJSONObject(i).getString("end_time"));
					gEntity.setPhoto(goods.getJSONObject(i).getString("cover_img"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * Uses pic_path as the image and reads both prices as strings. getMainGoodsList,
	 * getBrandGoodsList and getMyFollowList have the same body, so a field change must be made in
	 * all four.
	 */
	public static ArrayList<GoodsEntity> getGoodsListNoLogo(
			String url) {

		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
					gEntity.setOriginalPrice(goods.getJSONObject(i).getString("price"));
					gEntity.setNowPrice(goods.getJSONObject(i).getString("sale_price"));
					// is_price is read with getInt. A value that cannot be read as an int throws
					// and ends the loop, but earlier goods stay in the list.
					gEntity.setType(goods.getJSONObject(i).getInt("is_price"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsList;
	}
	
	/**
	 * Same request and field mapping as getGoodsListNoLogo, and it returns a partial or empty list
	 * on the same failures.
	 */
	public static ArrayList<GoodsEntity> getMainGoodsList(String url) {

		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
					gEntity.setOriginalPrice(goods.getJSONObject(i).getString("price"));
					gEntity.setNowPrice(goods.getJSONObject(i).getString("sale_price"));
					gEntity.setType(goods.getJSONObject(i).getInt("is_price"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsList;
	}
	/**
	 * Same request and field mapping as getGoodsListNoLogo.
	 */
	public static ArrayList<GoodsEntity> getBrandGoodsList(String url) {
		
		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
					gEntity.setOriginalPrice(goods.getJSONObject(i).getString("price"));
					gEntity.setNowPrice(goods.getJSONObject(i).getString("sale_price"));
					gEntity.setType(goods.getJSONObject(i).getInt("is_price"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsList;
	}
	
	/**
	 * Each entry keeps only id, name and logo. A missing key in any element stops the loop at that
	 * element.
	 */
	public static ArrayList<GoodsTypeEntity> getGoodsType(String url) {
		ArrayList<GoodsTypeEntity> goodsList=new ArrayList<GoodsTypeEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsTypeEntity gEntity=new GoodsTypeEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("logo"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * Adds right_logo as the right image and stores the "explains" text in content, unlike
	 * getGoodsBrand, which fills content from "content".
	 */
	public static ArrayList<GoodsTypeEntity> getRightFloor(String url) {
		ArrayList<GoodsTypeEntity> goodsList=new ArrayList<GoodsTypeEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsTypeEntity gEntity=new GoodsTypeEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("logo"));
					gEntity.setRightImage(goods.getJSONObject(i).getString("right_logo"));
					gEntity.setContent(goods.getJSONObject(i).getString("explains"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * Uses the richer GoodsTypeEntity form: content goes to goodsIntroduce and cover_img to
	 * bigImage, with begin and end times as strings.
	 */
	public static ArrayList<GoodsTypeEntity> getGoodsBrand(String url) {
		ArrayList<GoodsTypeEntity> goodsList=new ArrayList<GoodsTypeEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsTypeEntity gEntity=new GoodsTypeEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("logo"));
					gEntity.setGoodsIntroduce(goods.getJSONObject(i).getString("content"));
					gEntity.setBeginTime(goods.getJSONObject(i).getString("begin_time"));
					gEntity.setEndTime(goods.getJSONObject(i).getString("end_time"));
					gEntity.setBigImage(goods.getJSONObject(i).getString("cover_img"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * Reads a single "data" object instead of an array and returns one entity, which is non-null
	 * even when the request fails.
	 */
	public static GoodsEntity getGoodsDetailed(String url) {
		GoodsEntity goodsEntity = new GoodsEntity();
		String json = HttpUtil.getJson(UrlManager.BASEURL + url, null);
		try {
			JSONObject object = new JSONObject(json);
			if (object.getString("code").equals("success")) {

					JSONObject goods = object.getJSONObject("data");
					
					// The id stored here comes from brand_id, so getGoodsId on this entity returns
					// the brand's id, not the item's.
					goodsEntity.setGoodsId(goods.getInt("brand_id"));
					goodsEntity.setBrandName(goods.getString("brand_name"));
					
					goodsEntity.setTitle(goods.getString("name"));
					goodsEntity.setBrowse(goods.getString("click_count"));
					goodsEntity.setFollow(goods.getString("attention"));
					goodsEntity.setOriginalPrice(goods.getString("price"));
					goodsEntity.setNowPrice(goods.getString("sale_price"));
					goodsEntity.setBrandLogo(goods.getString("brand_logo"));
					ArrayList<String> list = new ArrayList<String>();
					// Builds the image list in the order the server sends pic_path. A missing
					// pic_path throws after the setters above have already run, so the entity is
					// returned partly filled.
					for (int j = 0; j < goods.getJSONArray("pic_path").length(); j++) {
						list.add(goods.getJSONArray("pic_path").getString(j));
					}
					goodsEntity.setImageList(list);
					goodsEntity.setGoodsIntroduce(goods.getString("content"));
					// isAttention is kept as a string, so callers compare it as text.
					goodsEntity.setIsAttention(goods.getString("isAttention"));
					goodsEntity.setType(goods.getInt("is_price"));
					goodsEntity.setTel(goods.getString("tel"));
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsEntity;
	}
	
	/**
	 * Each activity entry carries its click_count as an int. It has no begin or end time, unlike
	 * getMainDate's entries.
	 */
	public static ArrayList<SpecialEntity> getActivityList(String url) {

		ArrayList<SpecialEntity> goodsList=new ArrayList<SpecialEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					SpecialEntity gEntity=new SpecialEntity();
					gEntity.setId(goods.getJSONObject(i).getInt("id"));
					gEntity.setMainTitle(goods.getJSONObject(i).getString("main_title"));
					gEntity.setViceTitle(goods.getJSONObject(i).getString("vice_title"));
					gEntity.setCoverPath(goods.getJSONObject(i).getString("cover_path"));
					gEntity.setCtime(goods.getJSONObject(i).getString("ctime"));
					gEntity.setClickCount(goods.getJSONObject(i).getInt("click_count"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * Sends the given values to the login action. On success, it fills a UserInfo from
	 * result.card; otherwise it puts the server's or the parser's message into msg.
	 */
	public static ResultEntity Login(HashMap<String, String> values) {
		ResultEntity result = new ResultEntity();
		UserInfo userInfo = new UserInfo();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=login",values);
		try {
			JSONObject object=new JSONObject(json);
			// Login success is signalled by errMessage equal to "OK", not by the "code" field the
			// other calls mostly use. On failure, that same text becomes the message.
			if (object.getString("errMessage").equals("OK")) {
				result.setCode(true);
				
				JSONObject js_result = object.getJSONObject("result");
				// openid is read as an int, so a non-numeric openid fails the whole login with
				// code false.
				userInfo.setOpenId(js_result.getInt("openid"));
				
				// Every card field must be present. A missing one throws, and the catch then flips
				// code back to false even though it was set to true above.
				JSONObject js_card = js_result.getJSONObject("card");
				userInfo.setWorkPlace(js_card.getString("workunit"));
				userInfo.setAddress(js_card.getString("homeaddress"));
				userInfo.setEmail(js_card.getString("email"));
				userInfo.setLevel(js_card.getString("level"));
				userInfo.setNo(js_card.getString("no"));
				userInfo.setTel(js_card.getString("tel"));
				userInfo.setCredit(js_card.getString("credit"));
				userInfo.setCardImage(js_card.getString("card_img"));
			} else {
				result.setCode(false);
				result.setMsg(object.getString("errMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setCode(false);
			// Parse failures become code false, with the exception text as the message, so callers
			// see errors as a result rather than an exception.
			result.setMsg(e.getMessage());
		}
		// The user is attached on every path, so on failure getUser returns an empty UserInfo.
		// Check the code flag before using it.
		result.setUser(userInfo);
		return result;
	}
	
	/**
	 * Returns the server's msg on both success and failure. If "msg" is missing, the exception
	 * text replaces it and code is false.
	 */
	public static ResultEntity Attention(String url) {
		ResultEntity entity = new ResultEntity();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object= new JSONObject(json);
			if (object.getString("code").equals("success")) {
				entity.setCode(true);
				entity.setMsg(object.getString("msg"));
			} else {
				entity.setCode(false);
				entity.setMsg(object.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity.setCode(false);
			entity.setMsg(e.getMessage());
		}
		return entity;
	}
	
	/**
	 * Parses the reply exactly as Login does, but for the register action, so a change to the card
	 * fields must be made in both methods.
	 */
	public static ResultEntity Register(HashMap<String, String> values) {
		ResultEntity result = new ResultEntity();
		UserInfo userInfo = new UserInfo();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=register",values);
		try {
			JSONObject object = new JSONObject(json);
			if (object.getString("errMessage").equals("OK")) {
				result.setCode(true);
				JSONObject js_result = object.getJSONObject("result");
				userInfo.setOpenId(js_result.getInt("openid"));
				
				JSONObject js_card = js_result.getJSONObject("card");
				userInfo.setWorkPlace(js_card.getString("workunit"));
				userInfo.setAddress(js_card.getString("homeaddress"));
				userInfo.setEmail(js_card.getString("email"));
				userInfo.setLevel(js_card.getString("level"));
				userInfo.setNo(js_card.getString("no"));
				userInfo.setTel(js_card.getString("tel"));
				userInfo.setCredit(js_card.getString("credit"));
				userInfo.setCardImage(js_card.getString("card_img"));
			} else {
				result.setCode(false);
				result.setMsg(object.getString("errMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setCode(false);
			result.setMsg(e.getMessage());
		}
		result.setUser(userInfo);
		return result;
	}
	
	/**
	 * Same mapping as getGoodsListNoLogo, applied to the followed-items endpoint the caller
	 * passes.
	 */
	public static ArrayList<GoodsEntity> getMyFollowList(String url) {

		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
					gEntity.setOriginalPrice(goods.getJSONObject(i).getString("price"));
					gEntity.setNowPrice(goods.getJSONObject(i).getString("sale_price"));
					gEntity.setType(goods.getJSONObject(i).getInt("is_price"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsList;
	}
	
	/**
	 * Uses a fixed query carrying c_type=2 and needs no caller input.
	 */
	public static VersionEntity getVersion() {
		VersionEntity ep = new VersionEntity();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=version&c_type=2",null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				// The data value is taken as text and parsed a second time, so its content must
				// itself be valid JSON.
				JSONObject data = new JSONObject(object.getString("data"));
				ep.setAppurl(data.getString("appurl"));
				ep.setDescription(data.getString("description"));
				ep.setVersionNumber(data.getString("version"));
			} else {
				
				// Every failure path sets all three fields to empty strings, so the returned
				// entity never carries null here. Unlike the other methods, no stack trace is
				// printed.
				ep.setAppurl("");
				ep.setDescription("");
				ep.setVersionNumber("");
			}
		} catch (JSONException e) {
			// A field missing after appurl was set is overwritten here too, so a partial version
			// result is never returned.
			ep.setAppurl("");
			ep.setDescription("");
			ep.setVersionNumber("");
		}
		return ep;
	}
	
	/**
	 * Reports only whether the edit succeeded. msg is set only on failure, from errMessage or the
	 * parse exception.
	 */
	public static ResultEntity editMemberInfo(HashMap<String, String> values) {
		ResultEntity result = new ResultEntity();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=editUser",values);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("errMessage").equals("OK")) {
				result.setCode(true);
			} else {
				result.setCode(false);
				result.setMsg(object.getString("errMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setCode(false);
			result.setMsg(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the purchase list from result.saleData. If errMessage is not "OK", the list is simply
	 * empty, so callers cannot tell a refusal from a member with no purchases.
	 */
	public static ArrayList<ConsumeInfoEntity> getUserConsume(
			HashMap<String, String> values) {
		ArrayList<ConsumeInfoEntity> goodsList=new ArrayList<ConsumeInfoEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=getSale",values);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("errMessage").equals("OK")) {
				JSONArray goods=object.getJSONObject("result").getJSONArray(
						"saleData");
				
				for (int i = 0; i < goods.length(); i++) {
					ConsumeInfoEntity gEntity=new ConsumeInfoEntity();
					gEntity.setShopCode(goods.getJSONObject(i).getString("comCode"));
					gEntity.setShopName(goods.getJSONObject(i).getString("comName"));
					gEntity.setShoppingTime(goods.getJSONObject(i).getString("procDate"));
					gEntity.setConsumeMoney(goods.getJSONObject(i).getString("saleAmt"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}

	/**
	 * Reads line items for a purchase and reuses ConsumeInfoEntity with different meanings for its
	 * fields. No shopping time is set.
	 */
	public static ArrayList<ConsumeInfoEntity> getConsumeInfoDetil(
			HashMap<String, String> values) {
		ArrayList<ConsumeInfoEntity> goodsList=new ArrayList<ConsumeInfoEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+"&a=getSaleItem",values);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("errMessage").equals("OK")) {
				JSONArray goods=object.getJSONObject("result").getJSONArray(
						"saleData");
				for (int i = 0; i < goods.length(); i++) {
					ConsumeInfoEntity gEntity=new ConsumeInfoEntity();
					// shopCode holds the saleQty quantity and shopName holds the spName value, so
					// screens showing these rows must read them that way.
					gEntity.setShopCode(goods.getJSONObject(i).getString("saleQty"));
					gEntity.setShopName(goods.getJSONObject(i).getString("spName"));
					gEntity.setConsumeMoney(goods.getJSONObject(i).getString("saleAmt"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
	/**
	 * esplains acts as a filter: "6" keeps every entry, while any other value keeps only entries
	 * whose explains text matches exactly. With esplains "2" and entries explained "1", "2" and
	 * "2", two entities are returned. A null esplains throws NullPointerException, which the
	 * JSONException catch does not handle.
	 */
	public static ArrayList<GoodsTypeEntity> getPrizeFloor(String url,String esplains) {

		ArrayList<GoodsTypeEntity> goodsList=new ArrayList<GoodsTypeEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data");
				for (int i = 0; i < goods.length(); i++) {
					// The check runs for each element even though esplains never changes, so
					// either every element or only the matching ones are added.
					if (esplains.equals("6")) {
						GoodsTypeEntity gEntity=new GoodsTypeEntity();
						gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
						gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
						gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
						gEntity.setContent(goods.getJSONObject(i).getString("content"));
						// explains is stored as goodsIntroduce and content as content, the reverse
						// of how getRightFloor uses content.
						gEntity.setGoodsIntroduce(goods.getJSONObject(i).getString("explains"));
						gEntity.setScore(goods.getJSONObject(i).getString("score"));
						gEntity.setPicTwo(goods.getJSONObject(i).getString("pic_path2"));
						gEntity.setPicThree(goods.getJSONObject(i).getString("pic_path3"));
						goodsList.add(gEntity);
					}else if(esplains.equals(goods.getJSONObject(i).getString("explains"))){
						GoodsTypeEntity gEntity=new GoodsTypeEntity();
						gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
						gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
						gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("pic_path"));
						gEntity.setContent(goods.getJSONObject(i).getString("content"));
						gEntity.setGoodsIntroduce(goods.getJSONObject(i).getString("explains"));
						gEntity.setScore(goods.getJSONObject(i).getString("score"));
						gEntity.setPicTwo(goods.getJSONObject(i).getString("pic_path2"));
						gEntity.setPicThree(goods.getJSONObject(i).getString("pic_path3"));
						goodsList.add(gEntity);
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsList;
	}
	
	/**
	 * On success, msg carries img_path, not a message, and show tells whether that image should be
	 * displayed.
	 */
	public static ResultEntity getCacheImage(String url) {
		ResultEntity entity = new ResultEntity();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object= new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONObject data  = object.getJSONObject("data");
				entity.setMsg(data.getString("img_path"));
				// Only an exact "Y" turns show on, so "y" or "N" both give false.
				if (data.getString("is_show").equals("Y")) {
					entity.setShow(true);
				} else {
					entity.setShow(false);
				}
				// code is set after both fields are read, so a missing img_path or is_show goes to
				// the catch and code ends up false.
				entity.setCode(true);
			} else {
				entity.setCode(false);
				entity.setShow(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity.setCode(false);
			entity.setShow(false);
			entity.setMsg(e.getMessage());
		}
		return entity;
	}
	
	/**
	 * Sends the values to the install_log action and discards the reply, so callers get no report
	 * of success or failure.
	 */
	public static void totalData(HashMap<String, String> values) {
		HttpUtil.getJson(UrlManager.BASEURL+"&a=install_log",values);
	}
	
	/**
	 * Identical request and mapping to getGoodsList, so the two must be kept in step when fields
	 * change.
	 */
	public static ArrayList<GoodsEntity> getALLBandList(String url) {
		ArrayList<GoodsEntity> goodsList=new ArrayList<GoodsEntity>();
		String json = HttpUtil.getJson(UrlManager.BASEURL+url,null);
		try {
			JSONObject object=new JSONObject(json);
			if (object.getString("code").equals("success")) {
				JSONArray goods=object.getJSONArray("data"); 
				for (int i = 0; i < goods.length(); i++) {
					GoodsEntity gEntity=new GoodsEntity();
					gEntity.setGoodsId(goods.getJSONObject(i).getInt("id"));
					gEntity.setGoodsName(goods.getJSONObject(i).getString("name"));
					gEntity.setGoodsImageUrl(goods.getJSONObject(i).getString("logo"));
					gEntity.setGoodsIntroduce(goods.getJSONObject(i).getString("content"));
					gEntity.setBeginTime(goods.getJSONObject(i).getString("begin_time"));
					gEntity.setEndTime(goods.getJSONObject(i).getString("end_time"));
					gEntity.setPhoto(goods.getJSONObject(i).getString("cover_img"));
					goodsList.add(gEntity);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
	
}
