/*
 * Loads a country list from a JSON asset, keeps each entry in a name-keyed map, and builds the
 * grouped list a sectioned country picker reads. loadData reads the asset text, fills the common
 * names from "commons" and the full, sorted names from "all", then orderGroupCountryData turns
 * both into CountryGroup entries: a recommended group first when there are common names, then one
 * group per leading character. The instance is a process-wide singleton set by createInstance, and
 * getInstance returns null before that. The lists are only appended to and never cleared, so
 * loadData should run once.
 */
package me.freecall.callindia.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.freecall.callindia.R;
import me.freecall.callindia.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoManager {

    protected static final String JSON_KEY_COMMONS = "commons";
    protected static final String JSON_KEY_ALL = "all";

    protected static final String JSON_KEY_COUNTRY_NAME = "cname";
    protected static final String JSON_KEY_COUNTRY_CODE = "ccode";
    protected static final String JSON_KEY_COUNTRY_FLAG = "cflag";

    protected static CountryInfoManager mInstance;

    /**
     * Kept for reading the asset, the recommended header string, and flag loading in every
     * CountryItem.
     */
    protected Context mContext;
    protected List<String> mCommonCountryList;
    protected List<String> mAllCountryList;

    /**
     * A name that appears twice in "all" keeps only its last item here, while both copies stay in
     * mAllCountryList.
     */
    protected Map<String, CountryItem> mMapCNameToItem;

    /**
     * Groups in display order; index 0 is the recommended group whenever "commons" had entries.
     */
    protected List<CountryGroup> mCountryGroupList;

    protected CountryInfoManager(Context context) {
        mContext = context;
        mCommonCountryList = new ArrayList<String>();
        mAllCountryList = new ArrayList<String>();
        mMapCNameToItem = new HashMap<String, CountryItem>();
        mCountryGroupList = new ArrayList<CountryGroup>();
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static CountryInfoManager createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CountryInfoManager(context);
        }
        return mInstance;
    }

    public static CountryInfoManager getInstance() {
        return mInstance;
    }


    public void loadData() {
        String strJsonData = getJsonFromFile();
        // getJsonFromFile returns "" on a read failure, so an unreadable asset leaves every list
        // empty.
        if (strJsonData.length() > 0) {
            try {
                // Only a parse failure of the whole text lands in the catch below, because both
                // loaders catch their own JSONException; a missing "commons" key still lets "all"
                // load.
                JSONObject json = new JSONObject(strJsonData);
                loadCommonsCountryList(json);
                loadAllCountryList(json);

                // Must run after both loaders, since it reads both lists and relies on
                // mAllCountryList already being sorted.
                orderGroupCountryData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * get common country list
     */
    public List<String> getCommonCountryList() {
        return mCommonCountryList;
    }


    public List<String> getAllCountryList() {
        return mAllCountryList;
    }


    public List<CountryGroup> getCountryGroupList() {
        return mCountryGroupList;
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException.
     */
    public CountryGroup getCountryGroup(int groupIdx) {
        return mCountryGroupList.get(groupIdx);
    }

    public List<String> getCountryListInGroup(int groupIdx) {
        return mCountryGroupList.get(groupIdx).getCountryList();
    }

    /**
     * A bad group index throws, but a country index at or past the group's size yields null
     * through getCountryName.
     */
    public String getCountryNameInGroup(int groupIdx, int countryIdx) {
        return mCountryGroupList.get(groupIdx).getCountryName(countryIdx);
    }

    /*
   * country name ordered by recommended and groupheader.
   * country A
   * country B
   * ...
   * group header
   *
   *
   * */
    protected void orderGroupCountryData() {
        // recommemd country list
        if (mCommonCountryList != null && mCommonCountryList.size() > 0) {
            // The recommended header is a localized string, and its names keep the asset's order
            // rather than being sorted.
            CountryGroup group = new CountryGroup(mContext.getResources().getString(R.string.country_recommended));
            for (String cName : mCommonCountryList) {
                group.addCountry(cName);
            }
            mCountryGroupList.add(group);
        }


        // Seed group with header char 0 is never added to the list; no name starting with another
        // character matches it, so the first name always opens a real group.
        CountryGroup group = new CountryGroup((char) 0);
        for (String cName : mAllCountryList) {
            char theChar = cName.charAt(0);
            // Works only because the list is sorted, so names sharing a first character are
            // adjacent. Example: "Chad", "China", "Cuba", "Denmark" give group "C" with three
            // names and group "D" with one. The match is case-sensitive, and an empty name makes
            // charAt(0) throw.
            if (group.isSameGroupHeader(theChar)) {
                group.addCountry(cName);
            } else {
                group = new CountryGroup(theChar);
                group.addCountry(cName);

                // Each group is added once, when created; later addCountry calls change the same
                // object already in the list.
                mCountryGroupList.add(group);
            }

        }

    }

    // get common country name list
    protected void loadCommonsCountryList(JSONObject json) {
        if (json != null) {

            try {
                // A missing key or a malformed item throws and ends the loop; names read before
                // that stay in the list.
                JSONArray commonsList = json.getJSONArray(JSON_KEY_COMMONS);
                for (int i = 0; i < commonsList.length(); ++i) {
                    JSONObject item = commonsList.getJSONObject(i);
                    String cName = item.getString(JSON_KEY_COUNTRY_NAME);
                    mCommonCountryList.add(cName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // get all country name list
    protected void loadAllCountryList(JSONObject json) {
        if (json != null) {
            try {
                // An item lacking any of "ccode", "cname" or "cflag" stops the loop, leaving the
                // items before it loaded in both the map and the list.
                JSONArray allList = json.getJSONArray(JSON_KEY_ALL);
                for (int i = 0; i < allList.length(); ++i) {
                    JSONObject item = allList.getJSONObject(i);
                    String cCode = item.getString(JSON_KEY_COUNTRY_CODE);
                    String cName = item.getString(JSON_KEY_COUNTRY_NAME);
                    String cFlag = item.getString(JSON_KEY_COUNTRY_FLAG);

                    CountryItem countryItem = new CountryItem(cCode, cName, cFlag);

                    mMapCNameToItem.put(cName, countryItem);

                    mAllCountryList.add(cName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sorting still runs after a partial load; natural String order compares UTF-16 code
            // units, so every uppercase initial sorts before any lowercase one.
            Collections.sort(mAllCountryList);

        }
    }

    protected String getJsonFromFile() {
        StringBuilder builder = new StringBuilder();
        AssetManager am = mContext.getAssets();
        // Joining lines drops the newlines, which JSON tolerates because line breaks only separate
        // tokens.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open("country_list")))) {
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                builder.append(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partial text is discarded so callers get "" instead of a truncated document.
            builder.delete(0, builder.length());
        }
        return builder.toString().trim();
    }

    public CountryItem getCountryItemByCName(String cName) {
        return mMapCNameToItem.get(cName);
    }

    /**
     * An unknown name yields "" rather than null.
     */
    public String getCountryCodeByName(String cName) {
        CountryItem item = mMapCNameToItem.get(cName);
        if (item != null) {
            return item.countryCode;
        }
        return "";
    }

    /*
    *
    * data structure for list data.
    *
    * */
    public class CountryGroup {
        public String strGroupHeader;
        public List<String> countryNameList;

        /**
         * Turns one character into the single-character header used by the alphabetical groups.
         */
        public CountryGroup(char groupHeader) {
            this(String.valueOf(groupHeader));
        }

        public CountryGroup(String strHeader) {
            strGroupHeader = strHeader;
            countryNameList = new ArrayList<String>();
        }

        public void addCountry(String cName) {
            countryNameList.add(cName);
        }

        public List<String> getCountryList() {
            return countryNameList;
        }

        /**
         * An index at or past the end returns null; a negative index still reaches get and throws.
         */
        public String getCountryName(int idx) {
            if (idx < countryNameList.size()) {
                return countryNameList.get(idx);
            }
            return null;
        }

        /**
         * group Header is string type.
         * some group header is string eg. Recommended
         */
        public String getGroupHeader() {
            return strGroupHeader;
        }

        /**
         * char type helper interface
         *
         * @param nextChar
         * @return true if are same header false otherwish
         */
        public boolean isSameGroupHeader(char nextChar) {
            // Compares the whole header with a one-character string, so the longer recommended
            // header never matches.
            if (strGroupHeader.equals(String.valueOf(nextChar))) {
                return true;
            }
            return false;
        }
    }

    /*
    *
    * data for adapter.
    *
    * */
    public class CountryItem {
        public String countryName;
        public String countryCode;
        public String countryFlag;

        /**
         * Cached flag image, filled on the first getFlagBitmap call; as an inner class the item
         * reaches the manager's mContext.
         */
        protected Bitmap mBmpFlag;

        public CountryItem() {
        }

        public CountryItem(String countryCode, String countryName, String countryFlag) {
            this.countryCode = countryCode;
            this.countryName = countryName;
            this.countryFlag = countryFlag;
        }

        /**
         * lazy load
         */
        public Bitmap getFlagBitmap() {
            // The image path is "flag/" plus the "cflag" value; if loading gives null, the cache
            // stays empty and the next call tries again.
            if (mBmpFlag == null) {
                mBmpFlag = ImageUtil.loadAssetsImage(mContext, "flag/" + countryFlag);
            }
            return mBmpFlag;
        }

    }
}
