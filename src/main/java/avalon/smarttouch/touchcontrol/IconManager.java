/*
 * Singleton that handles the floating button's icon. It decodes a picked image at reduced size,
 * stores it as a private PNG, reloads it as a Drawable, maps built-in icon names to drawables and
 * converts dp to pixels. importCustomIcon hands decoding and saving to an IconLoadTask, which
 * calls decodeBitmapFromUri and then saveIconBitmap. loadCustomIcon later reads the same
 * float_icon_custom.png.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class IconManager
{
	private static IconManager instance = null;
	
	private IconManager() {}
	
	/**
	 * Returns 1 unless the image exceeds the target in some side. It then doubles while halving
	 * would still leave both sides above the target. Example: 1000x800 for 100x100 gives halves
	 * 500x400. The loop goes 1, 2, 4 and stops because 400/4 = 100 is not above 100, so the result
	 * is 4 and a 250x200 decode.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int iconWidth, int iconHeight)
	{
	    // Raw height and width of image
	    final int outHeight = options.outHeight;
	    final int outWidth = options.outWidth;
	    int sampleSize = 1;

	    if (outHeight > iconHeight || outWidth > iconWidth) 
	    {
	        final int halfHeight = outHeight / 2;
	        final int halfWidth = outWidth / 2;

	        while ((halfHeight / sampleSize) > iconHeight && (halfWidth / sampleSize) > iconWidth) sampleSize *= 2;
	    }
	    return sampleSize;
	}
	
	public static IconManager getInstance()
	{
		if ( instance == null )
			instance = new IconManager();
		return instance;
	}
	
	void saveIconBitmap( Context context, Bitmap bitmap) throws FileNotFoundException
	{
		//create and compress the provided pixmap as a PNG file and save it to local device
		OutputStream outputStream = context.openFileOutput("float_icon_custom.png", Context.MODE_PRIVATE );
		// PNG is lossless, so the quality of 100 has no effect. MODE_PRIVATE replaces any earlier
		// icon file.
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, outputStream);
		//clean up
		try {outputStream.flush(); } catch (IOException e) {e.printStackTrace();}
		try {outputStream.close(); } catch (IOException e) {e.printStackTrace();}
	}
	
	final Bitmap decodeBitmapFromUri( Context context, Uri imageUri ) throws IOException
	{
		//load the uri of image into a file descriptor
		final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options, so the sample size can be chosen
        // without allocating the full bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        
        options.inSampleSize = calculateSampleSize( options, 100, 100);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen subsample.
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        parcelFileDescriptor.close();
        return image;
	}
	
	public int dpToPx( Context context, float dp )
	{
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 25 dp at density 1.5
		// gives 37.5 + 0.5 = 38.
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f );
	}
	
	public int getIconResource( String prefIconResourceName)
	{
		int icon = 0;
		// Unknown names fall back to the first transparent icon, and so does icon0; a null name
		// throws.
		if ( prefIconResourceName.equals("icon0")) icon = R.drawable.float_icon_transparent;
		else if ( prefIconResourceName.equals("icon1")) icon = R.drawable.float_icon_transparent_1;
		else if ( prefIconResourceName.equals("icon2")) icon = R.drawable.float_icon_transparent_2;
		else if ( prefIconResourceName.equals("icon3")) icon = R.drawable.float_icon_transparent_3;
		else icon = R.drawable.float_icon_transparent;
		return icon;
	}
	
	public Drawable loadCustomIcon( Context context )
	{
		Drawable icon = null;
		FileInputStream iconStream = null;
		
		try
		{
			// A missing file is logged and leaves icon null, so callers get null when no custom
			// icon has been saved.
			iconStream = context.openFileInput( "float_icon_custom.png");
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		
		if ( iconStream != null )
		{
			// The drawable decodes the stream in its constructor, so the stream can be closed
			// straight after.
			icon = new BitmapDrawable( context.getResources(), iconStream);
			try {iconStream.close(); } catch (IOException e) {e.printStackTrace();}
		}
		
		return icon;
	}
	
	/**
	 * Returns at once, since the work runs later on the task. AsyncTask.execute must be called
	 * from the UI thread, and context is also used for the progress dialog.
	 */
	public void importCustomIcon( final Context context, final Uri uri )
	{
		//load custom image asynchronously and save it as an icon
		//then broadcast an intent to update
		//the button icon
		new IconLoadTask(this, this, context, uri).execute();
	}	
}
