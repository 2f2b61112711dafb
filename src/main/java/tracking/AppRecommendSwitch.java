/*
 * Holds a list of app recommendations parsed from a JSON array, behind a singleton built by
 * createInstance. parse replaces the whole list; readers take a copied list or ask whether it is
 * non-empty. All three methods synchronize on the instance.
 */
package tracking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendSwitch {
	
	private List<RecommendItem> mData = new ArrayList<RecommendItem>();
	
	private static AppRecommendSwitch sInstance = null;
	
	public static void createInstance(){
		if(null == sInstance){
			sInstance = new AppRecommendSwitch();
		}
	}
	public static AppRecommendSwitch getInstance(){
		return sInstance;
	}
	
	private AppRecommendSwitch(){
		
	}
	
	/**
	 * Inner (non-static) class, so instances are created through an AppRecommendSwitch instance, as parse
	 * does.
	 */
	public class RecommendItem {
		public String mIcon;
		public String mTitle;
		public String mDesc;
		public String mPackage;
	}
	
	
	// [{package:"",title:"",desc:"",icon:""}]
	public synchronized void parse(final JSONArray array){
		// Cleared before the checks, so a null or empty array leaves no items. An element missing
		// any of the four keys is skipped with its exception printed, and the other elements are
		// kept.
		mData.clear();
		if(array == null || array.length() == 0){
			return ;
		}
		for(int i = 0 ; i < array.length() ; i++){
			try {
			JSONObject json = array.getJSONObject(i);
			
			RecommendItem data = new RecommendItem();
			data.mDesc = json.getString("desc");
			data.mTitle = json.getString("title");
			data.mIcon = json.getString("icon");
			data.mPackage = json.getString("package");
			mData.add(data) ;
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
    }
	
	/**
	 * Returns a new list, so callers can change it freely; the RecommendItem objects inside are
	 * shared.
	 */
	public synchronized List<RecommendItem> getDataCopy(){
		List<RecommendItem> array = new ArrayList<RecommendItem>();
		for(int i = 0 ; i < mData.size(); i++){
			array.add(mData.get(i));
		}
		return array;
	}
	
	/**
	 * True when the last parse kept at least one item.
	 */
	public synchronized boolean canRecommand(){
		return mData.size() > 0 ? true : false;
	}
	
}
