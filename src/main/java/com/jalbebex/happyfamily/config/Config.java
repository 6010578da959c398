/*
 * Loads endpoint and network settings from the res/xml/init resource into string fields and builds
 * request URLs from them. The constructor first gathers device details through PhoneConfig, opens
 * the stored UniqueConfig, and then parses the XML. newInstance stores the result in a static slot
 * that getInstance later returns. Each URL getter asks ConnectionUtil whether the inner network is
 * connected, picks the inner or outer host with the matching port, and joins it with an endpoint
 * path read from the XML. Values missing from the XML stay empty strings, and the paging count
 * stays 10.
 */
package com.jalbebex.happyfamily.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bribetra.happyfamily.R;

import com.jalbebex.happyfamily.entity.Phone;
import com.jalbebex.happyfamily.utils.ConnectionUtil;
import com.jalbebex.happyfamily.utils.StringUtils;

/**
 * config manager
 * 
 */
public class Config {
    public static final boolean LOG = true;
    public static final String TAG = "Config";

    /**
     * Each constant is both an XML element name and a switch label in setValue, so changing one
     * changes which element fills the field.
     */
    private final static String INNERHOST_TAG = "innerHost";
    private final static String OUTER_HOST = "outerHost";

    private final static String INNER_GET_PORT = "innerGetPort";
    private final static String INNER_POST_PORT = "innerPostPort";
    private final static String OUTER_GET_PORT = "outerGetPort";
    private final static String OUTER_POST_PORT = "outerPosrPort";

    private final static String NOTIF_HOST_TAG = "notifHost";
    private final static String NOTIF_PORT_TAG = "notifPort";

    private final static String MALLID_TAG = "MallID";

    // shop categories
    private final static String SHOP_CATEGORY_IF_TAG = "ShopCategory";

    // shop info.
    private final static String SHOP_INFO_IF_TAG = "ShopInfo";

    // Mall info.
    private final static String MALL_INFO_IF_TAG = "MallInfo";

    // offers list
    private final static String OFFERS_LIST_IF_TAG = "OffersList";

    // offers info.
    private final static String OFFERS_INFO_IF_TAG = "OffersInfo";

    // shop list
    private final static String SHOP_LIST_IF_TAG = "ShopList";

    // shop list from search
    private final static String SEARCH_INFO_IF_TAG = "SearchInfo";

    // paging count
    private final static String PAGING_COUNT_TAG = "count";

    // map floor
    private final static String MAP_FLOOR_IF_TAG = "MapFloor";

    // device registration
    private final static String DEVICE_REGISTRATION = "DeviceRegistration";

    // GetMyPosition
    private final static String MY_POSITION_IF_TAG = "GetMyPosition";

    // query upgrade
    private final static String QUERY_UPGRADE_IF_TAG = "QueryUpgrade";

    private final static String SSID_TAG = "ssid";

    private final static String SSID_PASSWORD_TAG = "ssidPassword";

    private final static String AUTHENTICATION_TAG = "authentication";

    /**
     * Static slot shared by newInstance and getInstance; it stays null until newInstance runs.
     */
    private static Config mConfig = null;

    private String mInnerHost = "";
    private String mOuterHost = "";
    private String mInnerGetPort = "";
    private String mInnerPostPort = "";
    private String mOuterGetPort = "";
    private String mOuterPostPort = "";

    private String mNotifHost = "";
    private String mNotifPort = "";

    private String mMallId = "";

    private String mShopCategoryIf = "";

    private String mShopInfoIf = "";

    private String mMallInfoIf = "";

    private String mOffersListIf = "";

    private String mOffersInfoIf = "";

    private String mShopListIf = "";

    private String mSearchListIf = "";

    private String mMapFloorIf = "";

    private String mDeviceRegistration = "";

    private String mMyPositionIf = "";

    private String mQueryUpgradeIf = "";

    private String mSSID = "";

    private String mSSIDPassword = "";

    private String mAuthentication = "";

    /**
     * Stays 10 unless the XML has a count element.
     */
    private int mPagingCount = 10;

    private Phone mPhone = null;

    private UniqueConfig mUnique = null;

    public Config(Context context) {
        // When no MAC is cached and Wi-Fi is off, PhoneConfig can spend about eleven seconds
        // enabling Wi-Fi, so this constructor may block the calling thread for that long.
        mPhone = new PhoneConfig().getPhoneConfig(context);

        mUnique = new UniqueConfig(context);

        loadConfig(context);
    }

    // 读取 res/xml/init.xml: 每个标签的文本存入对应字段
    private void loadConfig(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.init);
        try {
            String tag = null;
            // A start tag records its name, and the next text event supplies that name's value.
            // The name is then cleared so only the first text chunk counts. A container element
            // gets no value, because the next start tag overwrites the name before any text
            // arrives.
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && tag != null) {
                    setValue(tag, parser.getText().trim());
                    tag = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    private void setValue(String tag, String value) {
        // Element names with no matching case are ignored.
        switch (tag) {
        case INNERHOST_TAG: mInnerHost = value; break;
        case OUTER_HOST: mOuterHost = value; break;
        case INNER_GET_PORT: mInnerGetPort = value; break;
        case INNER_POST_PORT: mInnerPostPort = value; break;
        case OUTER_GET_PORT: mOuterGetPort = value; break;
        case OUTER_POST_PORT: mOuterPostPort = value; break;
        case NOTIF_HOST_TAG: mNotifHost = value; break;
        case NOTIF_PORT_TAG: mNotifPort = value; break;
        case MALLID_TAG: mMallId = value; break;
        case SHOP_CATEGORY_IF_TAG: mShopCategoryIf = value; break;
        case SHOP_INFO_IF_TAG: mShopInfoIf = value; break;
        case MALL_INFO_IF_TAG: mMallInfoIf = value; break;
        case OFFERS_LIST_IF_TAG: mOffersListIf = value; break;
        case OFFERS_INFO_IF_TAG: mOffersInfoIf = value; break;
        case SHOP_LIST_IF_TAG: mShopListIf = value; break;
        case SEARCH_INFO_IF_TAG: mSearchListIf = value; break;
        // Count is the only value converted to a number while loading; the notification port and
        // authentication stay text until their getters parse them.
        case PAGING_COUNT_TAG: mPagingCount = Integer.parseInt(value); break;
        case MAP_FLOOR_IF_TAG: mMapFloorIf = value; break;
        case DEVICE_REGISTRATION: mDeviceRegistration = value; break;
        case MY_POSITION_IF_TAG: mMyPositionIf = value; break;
        case QUERY_UPGRADE_IF_TAG: mQueryUpgradeIf = value; break;
        case SSID_TAG: mSSID = value; break;
        case SSID_PASSWORD_TAG: mSSIDPassword = value; break;
        case AUTHENTICATION_TAG: mAuthentication = value; break;
        }
    }

    /**
     * Returns null until newInstance has been called at least once.
     */
    public static Config getInstance() {
        return mConfig;
    }

    /**
     * Each call rereads the XML and replaces the shared instance; code still holding an older
     * instance keeps its old values.
     */
    public static Config newInstance(Context context) {
        mConfig = new Config(context);
        return mConfig;
    }

    public String getMinnerHost() {
        return mInnerHost;
    }

    public String getMouterHost() {
        return mOuterHost;
    }

    public String getMinnerGetPort() {
        return mInnerGetPort;
    }

    public String getMinnerPostPort() {
        return mInnerPostPort;
    }

    public String getMouterGetPort() {
        return mOuterGetPort;
    }

    public String getMouterPostPort() {
        return mOuterPostPort;
    }

    public String getNotifHost() {
        return mNotifHost;
    }

    public int getNotifPort() {
        // Throws NumberFormatException when notifPort was missing or is not numeric.
        return Integer.parseInt(mNotifPort);
    }

    public String getMallId() {
        return mMallId;
    }

    

    /**
     * The port is appended only when it is not blank: host H with GET port 8080 gives H:8080, and
     * a blank port gives just H.
     */
    public String getinnerFullHost() {
        String result = mInnerHost;
        if (!StringUtils.isBlank(mInnerGetPort)) {
            result = result.concat(":" + mInnerGetPort);
        }

        return result;
    }

    /**
     * Joins the host the same way as getinnerFullHost but with the POST port; the registration,
     * position and upgrade URLs use it.
     */
    public String getinnerFullHostAndPort() {
        String result = mInnerHost;
        if (!StringUtils.isBlank(mInnerPostPort)) {
            result = result.concat(":" + mInnerPostPort);
        }

        return result;
    }

    public String getouterFullHost() {
        String result = mOuterHost;
        if (!StringUtils.isBlank(mOuterGetPort)) {
            result = result.concat(":" + mOuterGetPort);
        }

        return result;
    }

    public String getouterFullHostAndPort() {
        String result = mOuterHost;
        if (!StringUtils.isBlank(mOuterPostPort)) {
            result = result.concat(":" + mOuterPostPort);
        }

        return result;
    }

    public String getShopCategoryUrl() {
        String result;
        // ConnectionUtil decides on every call, so one Config can return inner and outer URLs at
        // different times. With inner host H, GET port 8080 and a ShopCategory path P, the result
        // is H:8080/P.
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mShopCategoryIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mShopCategoryIf);
        }
        return result;
    }

    public String getShopInfoUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mShopInfoIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mShopInfoIf);
        }
        return result;
    }

    public String getMallInfoUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mMallInfoIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mMallInfoIf);
        }
        return result;
    }

    public String getOffersListUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mOffersListIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mOffersListIf);
        }
        return result;
    }

    public String getOffersInfoUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mOffersInfoIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mOffersInfoIf);
        }
        return result;
    }

    public String getShopListUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mShopListIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mShopListIf);
        }
        return result;
    }

    public String getSrarchListUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mSearchListIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mSearchListIf);
        }
        return result;
    }

    public String getMapFloorUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHost(), mMapFloorIf);
        } else {
            result = String.format("%s/%s", getouterFullHost(), mMapFloorIf);
        }
        return result;
    }

    /**
     * Registration, position and upgrade URLs use the POST-port host; all the other URL getters
     * use the GET-port host.
     */
    public String getDeviceRegistrationUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHostAndPort(), mDeviceRegistration);
        } else {
            result = String.format("%s/%s", getouterFullHostAndPort(), mDeviceRegistration);
        }
        return result;
    }

    public String getMyPositionUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHostAndPort(), mMyPositionIf);
        } else {
            result = String.format("%s/%s", getouterFullHostAndPort(), mMyPositionIf);
        }
        return result;
    }

    public String getQueryUpgradeUrl() {
        String result;
        if (ConnectionUtil.getInstance().isInnerConnected()) {
            result = String.format("%s/%s", getinnerFullHostAndPort(), mQueryUpgradeIf);
        } else {
            result = String.format("%s/%s", getouterFullHostAndPort(), mQueryUpgradeIf);
        }
        return result;
    }

    public String getSSID() {
        return mSSID;
    }

    public String getSSIDPassword() {
        return mSSIDPassword;
    }

    public int getAuthentication() {
        // Throws NumberFormatException when the authentication element was missing or is not
        // numeric.
        return Integer.parseInt(mAuthentication);
    }

    public int getPagingCount() {
        return mPagingCount;
    }

    public Phone getPhone() {
        return mPhone;
    }

    public UniqueConfig getUniqueConfig() {
        return mUnique;
    }
}
