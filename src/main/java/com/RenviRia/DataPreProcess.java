/*
 * Converts Android bitmaps to packed three-byte pixel arrays, passes them with geometry to native
 * routines in the MyDataProcess library, and rebuilds ARGB Bitmaps from the byte buffers those
 * routines receive, using convertByteToColor. The two AnayDecodeData overloads pick a crop window
 * from eight coordinates in pt_up_index and parse semicolon-delimited records from
 * SeldeliaApplication.USB_CODE_DATA. They then call JudgeDCodeData and wrap its string, an error
 * code and a cropped bitmap in a DataClass. The library is loaded once when the class initialises,
 * and a load failure is only logged. The Get* methods just forward the strings returned by native
 * methods.
 */
package com.RenviRia;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.seldelia.app.SeldeliaApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataPreProcess {
    static{
        // Catching Throwable, which includes UnsatisfiedLinkError, lets the class load without the
        // library; each native method below then throws UnsatisfiedLinkError when it is called.
        try{
        	 System.loadLibrary("MyDataProcess");
        }catch (Throwable e){
        	Log.d("zzzzz","加载MyDataProcess库异常"+e.toString());
        }
    }
    /**
     * True only for a non-empty string made wholly of the digits 0-9, so "-5" and " 5" fail, while
     * a long digit run still matches even though Integer.parseInt could not hold it.
     */
    private boolean checkStringCanPaseInt(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }else{
            return str.matches("[0-9]+");//"\\d+"可以换成参数
        }
    }
    /**
     * Restarts indexOf one past each hit, so "1;2;3" gives 2 and a string without ';' gives 0; the
     * decode methods divide this by five to bound the record count.
     */
    private static int countSeparators(String str){
        int n = 0;
        for(int p = str.indexOf(';'); p != -1; p = str.indexOf(';', p + 1)){
            n ++;
        }
        return n;
    }
    /**
     * The "zznew" directory is never created here, so if it is absent FileOutputStream throws
     * FileNotFoundException, which is only printed; the caller gets no signal either way, and the
     * finally block closes the stream whenever it was opened.
     */
    public void writeSDFile(String fileName, byte[] buffer) {
        File file ;
			File dir = new File(Environment.getExternalStorageDirectory(),"zznew");
			file = new File(dir, fileName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            outStream.write(buffer);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try { if (outStream != null) outStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
   /**
    * Packs every three bytes into one opaque ARGB int, with bytes read unsigned through
    * convertByteToInt; an empty array yields null rather than an empty array.
    */
   public static int[] convertByteToColor(byte[] data) {  
	   int size=data.length;  
       if (size == 0) {  
           return null;  
       }  
   
       // 理论上data的长度应该是3的倍数，这里做个兼容  
       int color[]=null;
        // Rounds the element count up, so 7 bytes give 3 ints and 6 bytes give 2.
        if(size % 3 != 0)  {
      	  int color_len = size / 3 + 1;
      	  color = new int[color_len];
        }
        else {
      	  int color_len = size / 3;
      	  color = new int[color_len];
        }
       
       // Every produced colour carries alpha 0xFF, fully opaque.
       int alpha = 0xFF << 24;  
       int red,green,blue;
       // In this branch the first byte of each triple goes to red and the third to blue, the 1 or
       // 2 leftover bytes are ignored, and the extra last element is opaque black:
       // {0x10,0x20,0x30,0x40} gives 0xFF102030 and 0xFF000000.
       if(size % 3 != 0){
    	   for(int lenth = 0; lenth < size / 3;lenth++){
    		  red = convertByteToInt(data[lenth*3 + 0]) << 16;  
    		  green = convertByteToInt(data[lenth*3 + 1]) << 8;  
    	      blue = convertByteToInt(data[lenth*3 + 2]); 
    	      color[lenth] = red | green | blue | alpha; 
    	   }
	       color[color.length - 1] = alpha ;
       }
       else {
    	   // Example: {0x10,0x20,0x30} gives 0xFF302010, so the first byte lands in the low (blue)
    	   // byte of the ARGB int.
    	   for(int lenth = 0; lenth < size / 3;lenth++){
    		  red = convertByteToInt(data[lenth*3 + 0]);  
    		  green = convertByteToInt(data[lenth*3 + 1]) << 8;  
    	      blue = convertByteToInt(data[lenth*3 + 2]) << 16;
    	      color[lenth] = red | green | blue | alpha; 
    	   }
       }
       return color;  
   }  
/**
 * Converts the bitmap to three-byte pixels, lets MyBmpProcess write into an output buffer, and
 * builds the result from that buffer; the width and height arguments only set the output size when
 * isUseOldData is false.
 */
public Bitmap BmpData(Bitmap jpegbitmap, int width, int height, boolean isUseOldData)
   { 
       int oldWidth = jpegbitmap.getWidth();
       int oldHeight = jpegbitmap.getHeight();
       int[] bt = new int[oldWidth * oldHeight];
       byte[] pixels = new byte[oldWidth * oldHeight * 3];
       jpegbitmap.getPixels(bt, 0, oldWidth, 0, 0, oldWidth, oldHeight);
       // Packs each pixel as three bytes B,G,R and drops alpha. convertByteToColor's multiple-of-3
       // branch reverses this order.
       for(int k = 0, j = 0; j < oldHeight; j ++){
    	   for (int i = 0; i < oldWidth; i ++) {
    		   final int pixel = bt[j * oldWidth + i];
    		   pixels[k++] = (byte) ((pixel) & 0xFF);
    		   pixels[k++] = (byte) ((pixel >> 8) & 0xFF);  
		       pixels[k++] = (byte) ((pixel >> 16) & 0xFF);  
    	   }
       }
	   // With isUseOldData false, width 200 and height 100 give a 240x140 output, so bmpBuff holds
	   // 240*140*3 = 100800 bytes.
	   int outWidth, outHeight;
		   if (!isUseOldData){
			   outWidth = width + 40;
			   outHeight = height +40;
		   }
		   else {
			   outWidth = oldWidth;
			   outHeight = oldHeight;
		   }
       byte[] bmpBuff = new byte[outWidth * outHeight * 3];

       Log.d("SO_1","Befor MyBmpProcess");
       Log.d("SO_1",oldWidth + "");
       Log.d("SO_1",oldHeight + "");
       Log.d("SO_1",width + "");
       Log.d("SO_1",height + "");
       Log.d("SO_1",isUseOldData + "");
       Log.d("SO_1",new String(bmpBuff));
       Log.d("SO_1",new String(pixels));
       // pixels is the input and bmpBuff the output buffer; bmpBuff must already be
       // outWidth*outHeight*3 long, because the native side receives the requested size only as
       // width, height and the flag.
       MyBmpProcess(pixels, oldWidth, oldHeight, width, height, isUseOldData, bmpBuff);
       Log.d("SO_1","After MyBmpProcess");
     
       // Because bmpBuff is an exact multiple of 3, convertByteToColor returns exactly
       // outWidth*outHeight ints, the count createBitmap needs for this size.
       return Bitmap.createBitmap(convertByteToColor(bmpBuff),outWidth,outHeight,Bitmap.Config.ARGB_8888);
   }
   
   public native boolean MyBmpProcess(byte[] pixels, int oldWidth, int oldHeight, int width, int height,
      		boolean isUseOldData, byte[] bmpBuff);
   

   /*================查找解码因子坐标==================*/
   public DataClass  AnayDecodeData(byte[] bytesread, int[] pt_up_index, byte[] data_byte, int PreWidth, int PreHeight)
   {
	   // Reads PreWidth*PreHeight bytes from bytesread as pixels, derives a crop window, parses
	   // USB_CODE_DATA, runs JudgeDCodeData and reports through dc: ret 1 with a bitmap on
	   // success, else ret 0; erData -1 marks a missing or malformed record header.
	   DataClass dc = new DataClass();
   	   int i;
       byte[] pixels = new byte[PreWidth * PreHeight * 3];
       // Each source byte becomes three bytes: the byte itself, then two bytes that come from its
       // sign extension, 0x00 for non-negative bytes and 0xFF for negative ones.
       for(int k = 0, l = 0, j = 0; j < PreHeight; j ++){
    	   for(int i1 = 0; i1 < PreWidth; i1 ++, l ++){
    		   pixels[k++] = (byte) ((bytesread[l]) & 0xFF);
    		   pixels[k++] = (byte) ((bytesread[l] >> 8) & 0xFF);  
		       pixels[k++] = (byte) ((bytesread[l] >> 16) & 0xFF);  
    	   }
       }
           
   	    int[] pt_index = new int[3];
   	    int pt_max,pt_max1,pt_min,pt_min1;
   	    pt_max = 12;
   	    pt_max1 = 12;
   	    pt_min = 11;
   	    pt_min1 = 11;
   	    // Needs pt_up_index to hold at least 19 entries. Odd slots 11,13,15,17 give pt_min
   	    // (smallest value) and pt_min1 (largest); even slots 12,14,16,18 give pt_max (smallest)
   	    // and pt_max1 (largest). Strict comparisons keep the earlier slot on ties.
   	    for(i = 13; i < 19; i ++)     
       {
               if((i % 2)==0)
               
               {
                   if(pt_up_index[pt_max]>pt_up_index[i])
                       pt_max = i;

                   if(pt_up_index[pt_max1]<pt_up_index[i])
                       pt_max1 = i;

               }
               if((i % 2)==1)
               {
                   if(pt_up_index[pt_min]>pt_up_index[i])
                       pt_min = i;
                   if(pt_up_index[pt_min1]<pt_up_index[i])
                       pt_min1 = i;
               }
           }
       // The window starts 12 before the smallest coordinates and spans the range plus 24: odd
       // values 100,140,180,220 give x 88 and length 220+1-100+24 = 145.
       pt_index[0] = pt_up_index[pt_min] - 12;
       pt_index[1] = pt_up_index[pt_max] - 12;
		int xaxisL = pt_up_index[pt_min1] + 1 -pt_up_index[pt_min] +24;
		int yaxisL = pt_up_index[pt_max1] + 1 - pt_up_index[pt_max] +24;

   	    // Rounds each length down to a multiple of 4, so 145 becomes 144.
   	    if(xaxisL % 4 != 0){
   	    	xaxisL -= xaxisL%4; 
   	    }
   	    if(yaxisL % 4 != 0){
   	    	yaxisL -= (yaxisL % 4);
   	    }
   	    pt_index[2] = xaxisL;
   	    
		// This height clamp uses the origin before it is raised to 1 below, so the later picDateH
		// clamp is what guarantees the crop fits.
		if((pt_index[1] + yaxisL) > PreHeight){
			yaxisL = PreHeight - pt_index[1];
		}
   	    if(pt_index[1]<=0)
               pt_index[1]=1;
   	    if(pt_index[0]<=0)
               pt_index[0]=1;

	 int picDateL = pt_index[2];
	 int picDateH = yaxisL;
	 // Keeps the crop one pixel inside the frame: x=1, PreWidth=100 and length 120 give 98.
	 // picDate is then exactly picDateL*picDateH*3 bytes, so convertByteToColor yields one int per
	 // pixel, as createBitmap expects.
	 if((pt_index[0] + picDateL) > PreWidth){
		 picDateL = PreWidth - pt_index[0] - 1;
	 }
	 if((pt_index[1] + picDateH) > PreHeight){
		 picDateH = PreHeight - pt_index[1] - 1;
	 }
	 byte[] picDate =new byte[picDateL * picDateH * 3];
   	
   	// Expected layout is "count;" followed by count records of five ';'-terminated integers each,
   	// e.g. "1;10;20;30;40;5;".
   	String strData = SeldeliaApplication.USB_CODE_DATA ;
   	
   	int geshu=0,gg1 = 0;
   	// When strData is null, gg1 stays 0 and str1 stays null, so the isEmpty check below returns
   	// the error result.
   	if(strData != null){
   		gg1 = strData.indexOf(";",gg1);
   	}
   	if(gg1 == -1){
   		dc.setErData(-1);
   		dc.setRet(0);
   		dc.setStrRet(null);
   		return dc;
   	}
   	String str1 = null;
   	if(strData != null){
   		str1 = strData.substring(0,gg1);	
   		strData = strData.substring(gg1+1,strData.length());
   	}
   	if(TextUtils.isEmpty(str1)){
   		dc.setErData(-1);
   		dc.setRet(0);
   		dc.setStrRet(null);
   		return dc;
   	}
   	    geshu = Integer.parseInt(str1);
   	    // Needs five separators per record: "1;10;20;30;40;5;" leaves five after the count,
   	    // allowing 1. A non-numeric count throws NumberFormatException out of this method.
   	    if(geshu < 0 || geshu > countSeparators(strData) / 5){
   	    	dc.setErData(-1);
   	    	dc.setRet(0);
   	    	dc.setStrRet(null);
   	    	return dc;
   	    }
   	    int[] a = new int[geshu];
       int[] b = new int[geshu];
       int[] c = new int[geshu];
       int[] d = new int[geshu];
       int[] ne = new int[geshu];
       // Each pass peels five fields off the front of strData into a, b, c, d and ne; a
       // non-numeric field throws NumberFormatException.
       for(i = 0 ; i < geshu ; i ++){
           gg1 = strData.indexOf(";",0);
           String tt1 = strData.substring(0,gg1);
           String tt2= strData.substring(gg1+1,strData.length());
           a[i] = Integer.parseInt(tt1);
           gg1 = tt2.indexOf(";",0);
           tt1 = tt2.substring(0,gg1);
           String tt3= tt2.substring(gg1+1,tt2.length());
           b[i] = Integer.parseInt(tt1);
           gg1 = tt3.indexOf(";",0);
           tt1 = tt3.substring(0,gg1);
           String tt4= tt3.substring(gg1+1,tt3.length());
           c[i] = Integer.parseInt(tt1);
           gg1 = tt4.indexOf(";",0);
           tt1 = tt4.substring(0,gg1);
           String tt5= tt4.substring(gg1+1,tt4.length());
           d[i] = Integer.parseInt(tt1);
           gg1 = tt5.indexOf(";",0);
           tt1 = tt5.substring(0,gg1);
           strData = tt5.substring(gg1+1,tt5.length());
           ne[i] = Integer.parseInt(tt1);
       }
  	   // Here PreWidth and PreHeight serve as both the pixel dimensions and the last two
  	   // arguments; picDate, sized from the crop, is passed as the data_byte parameter.
  	   strData =JudgeDCodeData(pt_up_index,20,data_byte,pixels,PreWidth  ,PreHeight,pt_index[0],pt_index[1],picDateL,picDateH,picDate,geshu
                 ,a,b,c,d,ne,-1, PreWidth,PreHeight);
   		    
  	    if(strData != null){

  	    	Log.d("SO_2","After JudgeDCodeData");

  	    	int strlen = strData.length();
            // Strings under 80 characters are error reports: a length of exactly 2 reads both
            // characters, any other length reads only the first, so "12" gives 12 and "3xyz" gives
            // 3.
            if((strlen < 80)){ 		
            	int error_code = 0;
            	if(strlen == 2){
            		error_code = Integer.parseInt(strData.substring(0,2));
            	}
            	else{
            		error_code = Integer.parseInt(strData.substring(0,1));
            	}
								dc.setErData(error_code);
				Log.d("SO_2","ReProcess Failed:strData="+strData+",strlen="+Integer.toString(strlen));
				dc.setRet(0);
					
            }else{
		         // 执行解码
								dc.setRet(1);	
						}
						

   				// The bitmap is built from whatever picDate holds after the native call, at the
   				// clamped crop size.
   				if(dc.getRet() == 1){
   						Bitmap btm =  Bitmap.createBitmap(convertByteToColor(picDate),picDateL,picDateH,Bitmap.Config.ARGB_8888);
   						dc.setRetBmp(btm);
   				}
 				dc.setStrRet(strData);
  			}else{
  				Log.d("SO_2","strData==null");
  				dc.setRet(0);
  			}	 
   			   			       			 				
			return dc; 
}
   /**
    * Same flow as the byte[] overload, but pixels come from the bitmap, and crop clamping uses the
    * bitmap's own size; PreWidth and PreHeight are only logged and passed to the native call as
    * its last two arguments.
    */
   public DataClass  AnayDecodeData(int[] pt_up_index, byte[] data_byte, Bitmap jpegbitmap, int PreWidth, int PreHeight)
   {
	   DataClass dc = new DataClass();
   	   int i;
       int oldWidth = jpegbitmap.getWidth();
       int oldHeight = jpegbitmap.getHeight();
       int[] bt = new int[oldWidth * oldHeight];
       byte[] pixels = new byte[oldWidth * oldHeight * 3];
       jpegbitmap.getPixels(bt, 0, oldWidth, 0, 0, oldWidth, oldHeight);
       // Same B,G,R packing as BmpData, dropping alpha.
       for(int k = 0, j = 0; j < oldHeight; j ++){
    	   for (int i1 = 0; i1 < oldWidth; i1 ++) {
    		   final int pixel = bt[j * oldWidth + i1];
    		   pixels[k++] = (byte) ((pixel) & 0xFF);
    		   pixels[k++] = (byte) ((pixel >> 8) & 0xFF);  
		       pixels[k++] = (byte) ((pixel >> 16) & 0xFF);  
    	   }
       }
            
    // Only x and y are kept here; the crop width lives in xaxisL.
    int[] pt_index = new int[2];
	
	int pt_max,pt_max1,pt_min,pt_min1;
	pt_max = 12;
	pt_max1 = 12;
	pt_min = 11;
	pt_min1 = 11;
	for(i = 13; i < 19; i ++)     
    {
            if((i % 2)==0)
            
            {
                if(pt_up_index[pt_max]>pt_up_index[i])
                    pt_max = i;

                if(pt_up_index[pt_max1]<pt_up_index[i])
                    pt_max1 = i;

            }
            if((i % 2)==1)
            {
                if(pt_up_index[pt_min]>pt_up_index[i])
                    pt_min = i;
                if(pt_up_index[pt_min1]<pt_up_index[i])
                    pt_min1 = i;
            }
        }
	
   pt_index[0] = pt_up_index[pt_min] - 12;
   pt_index[1] = pt_up_index[pt_max] - 12;
   int xaxisL = pt_up_index[pt_min1] + 1 -pt_up_index[pt_min]+24; // 加上24

   int yaxisL = pt_up_index[pt_max1] + 1 - pt_up_index[pt_max] +24; // 加上24

   if(xaxisL % 4 != 0){
   	xaxisL -= (xaxisL % 4);
   }
   if(yaxisL % 4 != 0){
   	yaxisL -= (yaxisL % 4);
   }
   
   // Clamps against the bitmap height, not PreHeight as the other overload does.
   if((pt_index[1] + yaxisL) > jpegbitmap.getHeight()){
   	yaxisL = jpegbitmap.getHeight() - pt_index[1];
   }
   if(pt_index[1]<=0)
       pt_index[1]=1;
   if(pt_index[0]<=0)
       pt_index[0]=1;
   
	int picDateL = xaxisL;
	 if((pt_index[0] + picDateL) > jpegbitmap.getWidth()){
		 picDateL = jpegbitmap.getWidth() - pt_index[0] - 1;
	}
	int picDateH = yaxisL;
	 if((pt_index[1] + picDateH) > jpegbitmap.getHeight()){
		 picDateH = jpegbitmap.getHeight() - pt_index[1] - 1;
	}
	byte[] picDate =new byte[picDateL * picDateH * 3];
	
	String strData = SeldeliaApplication.USB_CODE_DATA ;
	
	int geshu=0;

	int gg1 = 0;
	if(strData != null){
		gg1 = strData.indexOf(";",gg1);
	}

	if(gg1 == -1){
		dc.setErData(-1);
		dc.setRet(0);
		dc.setStrRet(null);
		return dc;
	}
	String str1 = null;
	if(strData != null){

		str1 = strData.substring(0,gg1);
		
		strData = strData.substring(gg1+1,strData.length());
	}
	
	if(TextUtils.isEmpty(str1)){
		dc.setErData(-1);
		dc.setRet(0);
		dc.setStrRet(null);
		return dc;
	}
	    geshu = Integer.parseInt(str1);
	    if(geshu < 0 || geshu > countSeparators(strData) / 5){
	    	dc.setErData(-1);
	    	dc.setRet(0);
	    	dc.setStrRet(null);
	    	return dc;
	    }
	    int[] a = new int[geshu];
    int[] b = new int[geshu];
    int[] c = new int[geshu];
    int[] d = new int[geshu];
    int[] ne = new int[geshu];
    for(i = 0 ; i < geshu ; i ++){
        gg1 = strData.indexOf(";",0);
        String tt1 = strData.substring(0,gg1);
        String tt2= strData.substring(gg1+1,strData.length());
        a[i] = Integer.parseInt(tt1);
        gg1 = tt2.indexOf(";",0);
        tt1 = tt2.substring(0,gg1);
        String tt3= tt2.substring(gg1+1,tt2.length());
        b[i] = Integer.parseInt(tt1);
        gg1 = tt3.indexOf(";",0);
        tt1 = tt3.substring(0,gg1);
        String tt4= tt3.substring(gg1+1,tt3.length());
        c[i] = Integer.parseInt(tt1);
        gg1 = tt4.indexOf(";",0);
        tt1 = tt4.substring(0,gg1);
        String tt5= tt4.substring(gg1+1,tt4.length());
        d[i] = Integer.parseInt(tt1);
        gg1 = tt5.indexOf(";",0);
        tt1 = tt5.substring(0,gg1);
        strData = tt5.substring(gg1+1,tt5.length());
        ne[i] = Integer.parseInt(tt1);
    }
	   
	   Log.d("SO_2", "Before JudgeDCodeData"+" preWidth="+Integer.toString(PreWidth)+",preHeight="+Integer.toString(PreHeight));

  	// The pixel dimensions sent are the bitmap's, so pixels and those dimensions always agree.
  	strData = JudgeDCodeData(pt_up_index,20,data_byte,pixels,oldWidth,oldHeight,pt_index[0],pt_index[1],picDateL,picDateH,picDate,geshu
                 ,a,b,c,d,ne,-1, PreWidth,PreHeight);
    	   
     if(strData != null){

    	 Log.d("SO_2","After JudgeDCodeData");
    	 
     	int strlen = strData.length();
            // Same error rule as above: under 80 characters is an error whose code comes from the
            // first one or two characters.
            if((strlen < 80) ){ 		
            	int error_code = 0;
            	if(strlen == 2){
            		error_code = Integer.parseInt(strData.substring(0,2));
            	}
            	else{
            		error_code = Integer.parseInt(strData.substring(0,1));
            	}
            	dc.setErData(error_code);
 				Log.d("SO_2","ReProcess Failed:strData="+strData+",strlen="+Integer.toString(strlen));
 				dc.setRet(0);			
            }else{
		         // 执行解码
							dc.setRet(1);
						}

   				
 				if(dc.getRet() ==1){
 					 Bitmap btm =  Bitmap.createBitmap(convertByteToColor(picDate),picDateL,picDateH,Bitmap.Config.ARGB_8888);
				 	Log.d("BitmapSize", "retBmp : " + "width = " + picDateL + ", height = " + picDateH);
 					dc.setRetBmp(btm);
 				}
 					dc.setStrRet(strData);
 			
   		}else{
 			Log.d("SO_2","strData==null");
   			dc.setRet(0);
   		}	 		
 				
  return dc; 
    	                    			 				
}

	/**
	 * Declared only; its body lives in the MyDataProcess library, and the Java callers pass it the
	 * record arrays, the crop geometry and output buffers.
	 */
	public native String JudgeDCodeData(int[] p_cen_pt_x, int p_width,
			byte[] m_SObyData, byte[] m_pic, int gP_width,

			int gP_high, int p_pt_max_x, int p_pt_max_y, int outWidth,
			int outHeight, byte[] data_byte, int gDcodeNum, int[] p_code_tx,
			int[] p_code_ty, int[] p_code_x, int[] p_code_y, int[] pt_code,
			int a1, int i, int j);

	/**
	 * These four natives return strings, and the public Get* methods below just forward them.
	 */
	public native String MyHttpData();
	
	public native String MyHostData();

	public native String MyAppVersion();

	public native String UpdataMsgHttp();

	public String GetHttpData() {

		return MyHttpData();
	}
	
	public String GetHostData() {

		return MyHostData();
	}
	
	public String GetAppVersionUrl() {

		return MyAppVersion();
	}

    public String GetUpdataMsgHttpUrl() {
		return UpdataMsgHttp();
    }
    boolean isFirstIn = true;
	   /**
	    * Returns the byte read as unsigned, 0 to 255: masking after the shift removes sign
	    * extension, so -1 (0xFF) gives 15*16+15 = 255.
	    */
	   public static int convertByteToInt(byte data) {  
	        int highBit = (data >> 4) & 0x0F;  
	        int lowBit = 0x0F & data;  
	        return highBit * 16 + lowBit;  
	    }
}
