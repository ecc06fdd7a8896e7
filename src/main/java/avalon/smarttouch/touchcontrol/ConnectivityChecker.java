/*
 * Singleton that reports whether the device has a usable network. getInstance only stores the
 * given context. isConnected queries ConnectivityManager through its own argument instead.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker
{
     static Context appContext;
     private static ConnectivityChecker instance = new ConnectivityChecker();
     boolean connected = false;
     ConnectivityManager connectivityManager;
    
     public static ConnectivityChecker getInstance(Context ctx)
     {
         appContext = ctx;
         return instance;
     }
    
    public boolean isConnected(Context ctx) 
    {
         try
         {
        	connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and is both available and connected; with no
            // active network the result is false.
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            return connected;
         }
         catch (Exception e)
         {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
         }
        
         // After an exception, returns the result of the last successful check, which starts out
         // false.
         return connected;
    }
}
