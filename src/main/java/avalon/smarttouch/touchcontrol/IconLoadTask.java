/*
 * Background task that imports a picked image as the floating button's icon. onPreExecute shows a
 * non-cancellable progress dialog. doInBackground decodes the Uri through IconManager.
 * onPostExecute closes the dialog, saves the bitmap and sends the ready_to_update_custom_icon
 * broadcast. Both IconManager fields hold the same instance.
 */
package avalon.smarttouch.touchcontrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;

class IconLoadTask extends AsyncTask<Void, Integer, Bitmap>
{
	final IconManager owner;
	final IconManager manager;
	private ProgressDialog progressDialog;
	private Context context;
	private Uri uri;
	
	public IconLoadTask(IconManager ownerManager, IconManager manager, Context ctx, Uri path)
	{
		this.owner = ownerManager;
		this.manager = manager;
		this.context = ctx;
		this.uri = path;
	}
	
	protected Bitmap decodeBitmap(Void...params)
	{
		Bitmap image = null;
		// A failed read is logged and yields null, which saveAndNotify treats as nothing to save.
		try 
        {
        	image = manager.decodeBitmapFromUri(context, uri);
		}
        catch (IOException e) {e.printStackTrace();}
		return image;
	}
	
	protected void saveAndNotify( Bitmap bitmap )
	{
		if ( progressDialog != null )
		{
			if ( progressDialog.isShowing() )
			{
				// The dialog is dismissed only if it is still showing, and the reference is
				// cleared then.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		// A null bitmap only closes the dialog: no file is written and no broadcast is sent.
		if ( bitmap != null )
		{
			try {manager.saveIconBitmap(context, bitmap );} 
			catch (FileNotFoundException e) {e.printStackTrace();}
			
			Intent updateButtonIconIntent = new Intent();
	        updateButtonIconIntent.setAction("ready_to_update_custom_icon");
	        context.sendBroadcast(updateButtonIconIntent);
		}
	}


	protected Bitmap loadBitmap(Void... params)
	{
		return decodeBitmap(params);
	}
	
	protected void handleResult(Bitmap bitmap)
	{
		//save and notify
    	saveAndNotify( bitmap );
	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		//load and decode the image
		return loadBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		//perform further processing
		handleResult(bitmap);
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.image_processing));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
