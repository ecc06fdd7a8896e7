/*
 * Static helpers for Google Mobile Ads. loadInterstitialAd must run before showInterstitialAd
 * because the shared static interstitial starts out null. Every helper swallows exceptions, so a
 * failed or unloaded ad just shows nothing.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper
{
	static InterstitialAd interstitialAd = null;
	
	public static void showInterstitialAd()
	{
		try
		{
			// Before any load, interstitialAd is null and this call throws; the empty catch turns
			// that into a silent no-op.
			if( interstitialAd.isLoaded() )
				interstitialAd.show();
		}
		catch (Exception e)
		{}
	}
	
	public static void loadInterstitialAd(Context context)
	{
		try
		{
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId(context.getString(R.string.full)); 
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
		catch (Exception e)
		{}
	}
	
    public static void loadBannerAd(AdView ad)
    {
    	try
    	{
    	    AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
    	}
    	catch (Exception e)
    	{}
    }
}
