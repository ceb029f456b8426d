/*
 * Receives location fixes from the Baidu location SDK and writes them to preferences. The province
 * and city names are always saved. When the local city table has rows, it also saves a short city
 * name, the coordinates, and the city and province ids looked up in the local databases. The fix
 * is then passed to an optional callback.
 */
package com.pelvano.expertfavor.receiver;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.db.ProvinceDb;
import com.pelvano.utils.PreferenceUtil;

public class MyLocationListener implements BDLocationListener {
	private LocationBack locationBack;
	private Context mContext;
	public MyLocationListener(Context context,LocationBack back) {
		this.locationBack = back;
		this.mContext = context;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		PreferenceUtil.saveStringValue(mContext, "provinceName", location.getProvince());
		PreferenceUtil.saveStringValue(mContext, "cityName", location.getCity());
		// With an empty city table, only the two names above are stored; the short name,
		// coordinates and ids keep whatever values were saved earlier.
		if(CityDb.getInstance(mContext).getCities().size()>0){
			String shortName = CityDb.getInstance(mContext).getShortName(location.getCity());
			PreferenceUtil.saveStringValue(mContext, "shortCityName", shortName);
			PreferenceUtil.saveStringValue(mContext,"longitude",location.getLongitude()+"");
			PreferenceUtil.saveStringValue(mContext,"latitude",location.getLatitude()+"");
			// The city id is looked up by the short name just derived, while the province id below
			// uses the full province name from the fix.
			long cityId = Long.valueOf(CityDb.getInstance(mContext).getCityId(shortName));
			long provinceId =Long.valueOf(ProvinceDb.getInstance(mContext).getProvinceId(location.getProvince()));
			PreferenceUtil.saveLongValue(mContext, "cityId",cityId);
			PreferenceUtil.saveLongValue(mContext, "provinceId",provinceId);
		}
		// The callback runs after every preference is written, so it can read the fresh values; a
		// null callback is skipped.
		if (locationBack != null) {
			locationBack.Location(location);
		}
	}

	public interface LocationBack {
		public void Location(BDLocation location);
	}
}
