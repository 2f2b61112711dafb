/*
 * Loads countries from the "country_list" asset, a JSON object with a "commons" array of names and
 * an "all" array of code, name and flag entries. load reads both arrays, indexes countries by
 * name, sorts the names and groups them into sections. A recommended section comes first when
 * commons is non-empty, then one section follows for each leading character. load fills the lists
 * without clearing them, so a second call appends every section again.
 */
package app.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.whatscall.freecall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.AssetImages;

public class CountryList {
    protected static CountryList instance;

    protected Context context;

    protected List allNames;
    protected List commonNames;
    /**
     * Maps country name to CountryInfo. A repeated name keeps its last entry here, while allNames
     * lists it twice.
     */
    protected Map countriesByName;
    /**
     * Sections in display order; the section index taken by getSection, getSectionCountries and
     * getCountryAt is a position in this list.
     */
    protected List sections;


    protected CountryList(Context context) {
        this.context = context;
        commonNames = new ArrayList();
        allNames = new ArrayList();
        countriesByName = new HashMap();
        sections = new ArrayList();
    }

    public static CountryList create(Context context) {
        if (instance == null) {
            instance = new CountryList(context);
        }
        return instance;
    }

    public static CountryList getInstance() {
        return instance;
    }

    /**
     * Returns "" rather than null for an unknown name.
     */
    public String getCodeByName(String name) {
        CountryInfo ci = (CountryInfo) countriesByName.get(name);
        String code = "";
        if (ci != null) {
            code = ci.code;
        }
        return code;
    }

    public CountrySection getSection(int si) {
        return (CountrySection) sections.get(si);
    }

    public List getSections() {
        return sections;
    }

    public CountryInfo getCountryByName(String name) {
        return (CountryInfo) countriesByName.get(name);
    }

    public List getSectionCountries(int si) {
        return ((CountrySection) (sections.get(si))).getCountries();
    }

    public String getCountryAt(int si, int ci) {
        return ((CountrySection) (sections.get(si))).getCountry(ci);
    }

    protected String readCountryListAsset() {
        StringBuilder	builder = new StringBuilder();
        AssetManager mgr = context.getAssets();

        try (BufferedReader	buf = new BufferedReader(new InputStreamReader(mgr.open("country_list")))) {
            String						l;

            while ( (l = buf.readLine()) != null) {
                // Lines are appended without their line breaks.
                builder.append(l);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns empty string, on failure.
            builder.delete(0, builder.length());
        }

        String		s = builder.toString().trim();

        return s;
    }

    protected void parseAllCountries(JSONObject jobj) {
        if (jobj != null) {
            try {
                JSONArray	ja = jobj.getJSONArray("all");

                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jc = ja.getJSONObject(i);

                    String ccode = jc.getString("ccode");
                    String cname = jc.getString("cname");
                    String cflag = jc.getString("cflag");

                    CountryInfo ci = new CountryInfo(ccode, cname, cflag);
                    countriesByName.put(cname, ci);
                    allNames.add(cname);
                }

            } catch (JSONException ex) {
                // A JSONException part-way through keeps the entries already added, and the names
                // are still sorted below.
                ex.printStackTrace();
            }

            // Natural String order compares character codes, so capitalized names sort before
            // lowercase ones, and the sections follow that order.
            Collections.sort(allNames);
        }
    }

    protected void parseCommonCountries(JSONObject jobj) {
        if (jobj != null) {
            try {
                JSONArray	ja = jobj.getJSONArray("commons");

                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jc = ja.getJSONObject(i);
                    String cname = jc.getString("cname");
                    commonNames.add(cname);
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void load() {
        String		listString = readCountryListAsset();

        // Empty asset text skips parsing and leaves every list empty.
        if (listString.length() > 0) {
            try {
                JSONObject jobj = new JSONObject(listString);

                // Each parse method catches its own JSONException, so a missing "commons" array
                // does not stop "all" from being read. buildSections runs after both because it
                // reads both lists.
                parseCommonCountries(jobj);
                parseAllCountries(jobj);
                buildSections();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void buildSections() {
        CountrySection	section;

        // Recommended names are used as given and are not checked against countriesByName.
        if ( (commonNames != null) && (commonNames.size() > 0)) {
            section = new CountrySection(context.getResources().getString(R.string.country_recommended));

            for (Iterator it = commonNames.iterator(); it.hasNext(); ) {
                String cn = (String) it.next();

                section.addCountry(cn);
            }

            sections.add(section);
        }

        String		cn;
        char			ci;

        // This placeholder is never added to sections; the first name switches away from it to a
        // real section.
        section = new CountrySection('\0');		// Placeholder section that matches no initial.

        for (Iterator it = allNames.iterator(); it.hasNext(); ) {
            cn = (String) it.next();
            ci = cn.charAt(0);

            // Comparing only with the current section works because allNames is sorted. For
            // example, "Albania", "Algeria", "Brazil" give section "A" with two names and section
            // "B" with one.
            if (section.matchesInitial(ci)) {
                section.addCountry(cn);

            } else {
                section = new CountrySection(ci);
                section.addCountry(cn);

                sections.add(section);
            }
        }
    }

    public class CountryInfo {
        public String code;
        public String name;
        public String flagPath;		// Path of flag image file under flag/
        protected Bitmap flagBitmap;

        public CountryInfo(String code, String name, String fp) {
            this.code = code;
            this.name = name;
            flagPath = fp;
        }

        /**
         * Decodes the flag from the assets under flag/ on first use and caches it; a null result
         * is not cached, so the next call decodes again.
         */
        public Bitmap getFlag() {
            if (flagBitmap == null) {
                flagBitmap = AssetImages.decodeAsset(context, "flag/" + flagPath);
            }
            return flagBitmap;
        }
    }

    public class CountrySection {
        public String title;

        public List countries;				// Countries list using country's name.

        public CountrySection(char initial) {
            this(String.valueOf(initial));
        }

        public CountrySection(String title) {
            this.title = title;
            countries = new ArrayList();
        }

        public void addCountry(String name) {
            countries.add(name);
        }

        public List getCountries() {
            return countries;
        }

        public String getCountry(int i) {
            // An index past the end returns null; a negative index goes on to List.get.
            if (i < countries.size()) {
                return (String) countries.get(i);

            } else {
                return null;
            }
        }

        public String getTitle() {
            return title;
        }

        public boolean matchesInitial(char ci) {
            return title.equals(String.valueOf(ci));
        }

    }

}
