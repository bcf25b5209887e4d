/*
 * Builds fixed-size JPEG-friendly bitmaps by scaling source images into set slots on a white
 * canvas and, for the 800x1340 posters, drawing an avatar, a QR image, a two-line title and a
 * price line at fixed pixel positions. Nearly every composer relies on getNewSizeBitmap, which
 * stretches each axis separately, so sources with another aspect ratio are distorted rather than
 * cropped. The comp and compressImage methods re-encode a bitmap as JPEG in memory, either to read
 * its dimensions or to reduce its encoded size. saveImg writes a result to disk. No state is
 * shared between calls; each method allocates its own canvas and paints.
 */
package com.norrera.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Stateless static helpers; every returned bitmap is a new ARGB_8888 allocation that the caller
 * owns.
 */
public class PicUtils {

    /**
     * Places the image on an 800x1066 (3:4) white canvas: wide images of at least 800 px are fit
     * to the width and centred vertically, tall images over 1066.67 px high are fit to the height
     * and centred horizontally, and anything smaller is drawn unscaled and centred.
     */
    public static Bitmap comp(Bitmap image){
        int bqW=800;
        int bqH=1066;
        Bitmap newBit=Bitmap.createBitmap(bqW, bqH, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBit);
        canvas.drawColor(Color.WHITE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(image != null) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The size test uses integer KB, so a 1,048,575-byte JPEG gives 1023 and is not
            // recompressed.
            if( baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, 60, baos);//这里按60的质量压缩，把压缩后的数据存放到baos中
            }
        }

        // The JPEG bytes are only used to read width and height; the bitmap actually drawn below
        // is the original image, whose dimensions match the encoded ones.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // Target height for a 3:4 frame of width 800, i.e. 1066.67.
        float hh = (4*bqW/3f);
        float ww = bqW;
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (w*4/3 >= h && w >= ww){
            Bitmap newBit1=getNewSizeBitmap(image,bqW,(newOpts.outHeight*bqW)/newOpts.outWidth);
            canvas.drawBitmap(newBit1,0f,(bqH-(newOpts.outHeight*bqW)/newOpts.outWidth)/2,null );
        } else if (w*4/3 < h && h > hh) {
            Bitmap newBit1=getNewSizeBitmap(image,(newOpts.outWidth*bqW*4/3)/newOpts.outHeight,bqH);
            canvas.drawBitmap(newBit1,(bqW-(newOpts.outWidth*bqW*4/3)/newOpts.outHeight)/2,0f,null );
        } else if (image != null){
            //显示在画布的中央
            canvas.drawBitmap(image,(bqW-newOpts.outWidth)/2,(bqH-newOpts.outHeight)/2,null );
        }
        return newBit;
    }

    /**
     * Returns a lossy copy of the image whose JPEG encoding is at most 80 KB where possible, by
     * stepping the quality down and decoding the last result.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(image != null) {
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // The loop starts at quality 100, not 80, so the first pass can grow the data; passes
            // then run 100, 90, ... 0, eleven at most.
            int options = 100;
            // After the quality-0 pass options becomes -10 and the loop stops even if the data is
            // still above 80 KB; integer KB means up to 81,919 bytes passes.
            while ( baos.toByteArray().length / 1024>80 && options >= 0) {	//循环判断如果压缩后图片是否大于80kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;//每次都减少10
            }
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // With a null input the stream is empty and decodeStream returns null, so callers must
        // handle a null result.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Draws an 800x1340 poster: a 110 px circular avatar at (58,60), the user name beside it, one
     * 600x800 product image at (105,235) ending at y=1035, an optional 210x210 QR image at
     * (550,1100), then title and price text in the bottom-left band.
     */
    public static Bitmap newBitmapOne(Bitmap bit, Bitmap wxIcon,Bitmap miniQRCodeBit, String userName,String brandName,String productName,String discountPriceDesc,String RMBPrice){
        int W = 800;
        int H = 1340;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);

        // A null avatar yields a transparent 110x110 bitmap, so the circle slot is simply left
        // white.
        Bitmap iconBit = getCircleBitmap(wxIcon,110,110);
        Bitmap newBit1 = getNewSizeBitmap(bit,600,800);
        Bitmap miniBit = null;
        if (miniQRCodeBit != null){
            miniBit = getNewSizeBitmap(miniQRCodeBit,210,210);
        }


        canvas.drawBitmap(iconBit,58f,60f,null);
        canvas.drawBitmap(newBit1,105f,235f,null);

        if (miniQRCodeBit != null) {
            canvas.drawBitmap(miniBit, 550f, 1100f, null);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);
        Rect rect=new Rect();
        textPaint.getTextBounds(userName, 0, userName.length(), rect);
        // height() - bottom equals -top, the ascent above the baseline, so this puts the top of
        // the glyphs at y=70; with top = -22 the baseline is 92.
        canvas.drawText(userName,210f,(rect.height()-rect.bottom)+70,textPaint);

        String text = brandName + " " + productName;
        int lineCount = 20;
        // Line count is ceil(length/20) capped at 2: 15 chars give one line, 34 give two, 50 give
        // ceil(2.5)=3 then 2.
        int line = (int) Math.ceil((Double.valueOf(brandName.length() + productName.length()+1))/lineCount);
        if (line > 2){
            line = 2;
        }
        for(int i = 0; i < line; i ++){
            String s;
            // The last line runs from i*20 to the text end clamped at 40, so with 34 chars it is
            // substring(20,34), and with 50 chars everything after index 40 is dropped.
            if (i == line - 1){  // 到除最后一个换行剩下的字符串
                int count = text.length();
                if(count>40){
                    count = 40;
                }
                 s = text.substring(i*lineCount,count);
            }else{
                 s = text.substring(i*lineCount,(i+1)*lineCount);
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            // Rows are 44 px apart (34 + 10), each baseline offset by half the text height with
            // integer division.
            canvas.drawText(s,60f,1135+i*34+i*10+bounds.height()/2,textPaint);
        }
        // The price line is drawn only when RMBPrice is non-empty, so discountPriceDesc is read
        // only in that case.
        if (!TextUtils.isEmpty(RMBPrice)) {
            TextPaint priceTextPaint = new TextPaint();
            priceTextPaint.setColor(Color.BLACK);
            priceTextPaint.setTextSize(34f);
            Rect priceRect = new Rect();
            priceTextPaint.getTextBounds(discountPriceDesc, 0, discountPriceDesc.length(), priceRect);
            // Same top-alignment trick as the user name, putting the glyph tops at y=1225 for both
            // price strings.
            canvas.drawText(discountPriceDesc, 60f, 1225 + (priceRect.height() - priceRect.bottom), priceTextPaint);

            TextPaint RMBtextPaint = new TextPaint();
            RMBtextPaint.setColor(Color.BLACK);
            RMBtextPaint.setTextSize(42f);
            Rect RMBrect = new Rect();
            RMBtextPaint.getTextBounds(RMBPrice, 0, RMBPrice.length(), RMBrect);
            // The x position estimates the description's width as 30 px per character rather than
            // measuring it: a 4-char description puts the price at x = 4*30+75 = 195.
            canvas.drawText(RMBPrice, discountPriceDesc.length() * 30 + 75, 1225 + (RMBrect.height() - RMBrect.bottom), RMBtextPaint);
        }
        return newBit;
    }

    /**
     * Same poster as newBitmapOne without the avatar or user name; the QR image is stretched to
     * 230 wide by 210 high.
     */
    public static Bitmap newBitmapOneHasNoUserIcon(Bitmap bit,Bitmap miniQRCodeBit,String brandName,String productName,String discountPriceDesc,String RMBPrice){
        int W = 800;
        int H = 1340;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);

        Bitmap newBit1 = getNewSizeBitmap(bit,600,800);
        Bitmap miniBit = null;
        if (miniQRCodeBit != null){
            miniBit = getNewSizeBitmap(miniQRCodeBit,230,210);
        }


        canvas.drawBitmap(newBit1, 105f, 235f, null);
        if (miniQRCodeBit != null) {
            canvas.drawBitmap(miniBit, 550f, 1100f, null);
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);

        String text = brandName + " " + productName;
        int lineCount = 20;
        int line = (int) Math.ceil((Double.valueOf(brandName.length() + productName.length()+1))/lineCount);
        if (line > 2){
            line = 2;
        }
        for(int i = 0; i < line; i ++){
            String s;
            if (i == line - 1){  // 到除最后一个换行剩下的字符串
                int count = text.length();
                if(count>40){
                    count = 40;
                }
                s = text.substring(i*lineCount,count);
            }else{
                s = text.substring(i*lineCount,(i+1)*lineCount);
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            // Title rows here are 40 px apart (30 + 10) rather than 44.
            canvas.drawText(s,60f,1135+i*30+i*10+bounds.height()/2,textPaint);
        }
        if (!TextUtils.isEmpty(RMBPrice)) {
            TextPaint priceTextPaint = new TextPaint();
            priceTextPaint.setColor(Color.BLACK);
            priceTextPaint.setTextSize(34f);
            Rect priceRect = new Rect();
            priceTextPaint.getTextBounds(discountPriceDesc, 0, discountPriceDesc.length(), priceRect);
            canvas.drawText(discountPriceDesc, 60f, 1225 + (priceRect.height() - priceRect.bottom), priceTextPaint);

            TextPaint RMBtextPaint = new TextPaint();
            RMBtextPaint.setColor(Color.BLACK);
            RMBtextPaint.setTextSize(42f);
            Rect RMBrect = new Rect();
            RMBtextPaint.getTextBounds(RMBPrice, 0, RMBPrice.length(), RMBrect);
            canvas.drawText(RMBPrice, discountPriceDesc.length() * 30 + 75, 1225 + (RMBrect.height() - RMBrect.bottom), RMBtextPaint);
        }
        return newBit;
    }

    /**
     * Poster like newBitmapOne with four 300x400 images tiled 2x2 over the same 600x800 area (x
     * 105 and 405, y 235 and 635, ending at 1035).
     */
    public static Bitmap newBitmapFour(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4,Bitmap wxIcon,Bitmap miniQRCodeBit,String userName,String brandName,String productName,String discountPriceDesc,String RMBPrice){
        int W = 800;
        int H = 1340;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);

        // Each slot is filled independently; a null source leaves a transparent, thus white, cell.
        Bitmap iconBit = getCircleBitmap(wxIcon,110,110);
        Bitmap newBit1 = getNewSizeBitmap(bit1,300,400);
        Bitmap newBit2 = getNewSizeBitmap(bit2,300,400);
        Bitmap newBit3 = getNewSizeBitmap(bit3,300,400);
        Bitmap newBit4 = getNewSizeBitmap(bit4,300,400);
        Bitmap miniBit = null;
        if (miniQRCodeBit != null){
            miniBit = getNewSizeBitmap(miniQRCodeBit,210,210);
        }


        canvas.drawBitmap(iconBit,58f,60f,null);
        canvas.drawBitmap(newBit1, 105f, 235f, null);
        canvas.drawBitmap(newBit2, 405f, 235f, null);

        canvas.drawBitmap(newBit3, 105f, 635f, null);
        canvas.drawBitmap(newBit4, 405f, 635f, null);
        if (miniQRCodeBit != null) {
            canvas.drawBitmap(miniBit, 550f, 1100f, null);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);
        Rect rect=new Rect();
        textPaint.getTextBounds(userName, 0, userName.length(), rect);
        canvas.drawText(userName,210f,(rect.height()-rect.bottom)+70,textPaint);

        String text = brandName + " " + productName;
        int lineCount = 20;
        int line = (int) Math.ceil((Double.valueOf(brandName.length() + productName.length()+1))/lineCount);
        if (line > 2){
            line = 2;
        }
        for(int i = 0; i < line; i ++){
            String s;
            if (i == line - 1){  // 到除最后一个换行剩下的字符串
                int count = text.length();
                if(count>40){
                    count = 40;
                }
                s = text.substring(i*lineCount,count);
            }else{
                s = text.substring(i*lineCount,(i+1)*lineCount);
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            canvas.drawText(s,60f,1135+i*34+i*10+bounds.height()/2,textPaint);
        }
        if (!TextUtils.isEmpty(RMBPrice)) {
            TextPaint priceTextPaint = new TextPaint();
            priceTextPaint.setColor(Color.BLACK);
            priceTextPaint.setTextSize(34f);
            Rect priceRect = new Rect();
            priceTextPaint.getTextBounds(discountPriceDesc, 0, discountPriceDesc.length(), priceRect);
            canvas.drawText(discountPriceDesc, 60f, 1225 + (priceRect.height() - priceRect.bottom), priceTextPaint);

            TextPaint RMBtextPaint = new TextPaint();
            RMBtextPaint.setColor(Color.BLACK);
            RMBtextPaint.setTextSize(42f);
            Rect RMBrect = new Rect();
            RMBtextPaint.getTextBounds(RMBPrice, 0, RMBPrice.length(), RMBrect);
            canvas.drawText(RMBPrice, discountPriceDesc.length() * 30 + 75, 1225 + (RMBrect.height() - RMBrect.bottom), RMBtextPaint);
        }
        return newBit;
    }

    /**
     * Four-image poster without avatar or user name; the QR image is 230x210.
     */
    public static Bitmap newBitmapFourNoUserIcon(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4,Bitmap miniQRCodeBit,String brandName,String productName,String discountPriceDesc,String RMBPrice){
        int W = 800;
        int H = 1340;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);


        Bitmap newBit1 = getNewSizeBitmap(bit1,300,400);
        Bitmap newBit2 = getNewSizeBitmap(bit2,300,400);
        Bitmap newBit3 = getNewSizeBitmap(bit3,300,400);
        Bitmap newBit4 = getNewSizeBitmap(bit4,300,400);
        Bitmap miniBit = null;
        if (miniQRCodeBit != null){
            miniBit = getNewSizeBitmap(miniQRCodeBit,230,210);
        }


        canvas.drawBitmap(newBit1, 105f, 235f, null);
        canvas.drawBitmap(newBit2, 405f, 235f, null);

        canvas.drawBitmap(newBit3, 105f, 635f, null);
        canvas.drawBitmap(newBit4, 405f, 635f, null);
        if (miniQRCodeBit != null) {
            canvas.drawBitmap(miniBit, 550f, 1100f, null);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);
        String text = brandName + " " + productName;
        int lineCount = 20;
        int line = (int) Math.ceil((Double.valueOf(brandName.length() + productName.length()+1))/lineCount);
        if (line > 2){
            line = 2;
        }
        for(int i = 0; i < line; i ++){
            String s;
            if (i == line - 1){  // 到除最后一个换行剩下的字符串
                int count = text.length();
                if(count>40){
                    count = 40;
                }
                s = text.substring(i*lineCount,count);
            }else{
                s = text.substring(i*lineCount,(i+1)*lineCount);
            }
            Rect bounds = new Rect();
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            canvas.drawText(s,60f,1135+i*30+i*10+bounds.height()/2,textPaint);
        }
        if (!TextUtils.isEmpty(RMBPrice)) {
            Rect priceRect = new Rect();
            // Unlike the other posters the description reuses the 30 px title paint, and the price
            // below uses 40 px instead of 42.
            textPaint.getTextBounds(discountPriceDesc, 0, discountPriceDesc.length(), priceRect);
            canvas.drawText(discountPriceDesc, 60f, 1225 + (priceRect.height() - priceRect.bottom), textPaint);

            TextPaint RMBtextPaint = new TextPaint();
            RMBtextPaint.setColor(Color.BLACK);
            RMBtextPaint.setTextSize(40f);
            Rect RMBrect = new Rect();
            RMBtextPaint.getTextBounds(RMBPrice, 0, RMBPrice.length(), RMBrect);
            // The 30 px-per-character estimate is kept even though the description is drawn at 30
            // px here.
            canvas.drawText(RMBPrice, discountPriceDesc.length() * 30 + 75, 1225 + (RMBrect.height() - RMBrect.bottom), RMBtextPaint);
        }
        return newBit;
    }














    /**
     * Stretches one image to fill 800x1066 exactly; there is no white fill, but none shows since
     * the scaled image covers the whole canvas.
     */
    public static Bitmap newBitmap(Bitmap bit){
        int W = 800;
        int H = 1066;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        Bitmap newBit1 = getNewSizeBitmap(bit,800,1066);
        canvas.drawBitmap(newBit1,0f,0f,null);
        return newBit;
    }
    /**
     * Two 395x526 tiles side by side with a 10 px white gap: the second starts at 395+10 = 405.
     */
    public static Bitmap newBitmap2(Bitmap bit1,Bitmap bit2){
        int W = 800;
        int H = 526;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);
        Bitmap newBit1 = getNewSizeBitmap(bit1,395,526);
        Bitmap newBit2 = getNewSizeBitmap(bit2,395,526);
        canvas.drawBitmap(newBit1,0f,0f,null);
        canvas.drawBitmap(newBit2,405f,0f,null);
        return newBit;
    }

    /**
     * Three 260x346 tiles at x 0, 270 and 540, each separated by 10 px, the last ending at 800.
     */
    public static Bitmap newBitmap3(Bitmap bit1,Bitmap bit2,Bitmap bit3){
        int W = 800;
        int H = 346;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);
        Bitmap newBit1 = getNewSizeBitmap(bit1,260,346);
        Bitmap newBit2 = getNewSizeBitmap(bit2,260,346);
        Bitmap newBit3 = getNewSizeBitmap(bit3,260,346);
        canvas.drawBitmap(newBit1,0f,0f,null);
        canvas.drawBitmap(newBit2,270f,0f,null);
        canvas.drawBitmap(newBit3,540f,0f,null);
        return newBit;
    }

    /**
     * 2x2 grid of 395x526 tiles; the canvas height 1062 is 526*2 plus a 10 px gap, so the second
     * row starts at 536.
     */
    public static Bitmap newBitmap4(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4){
        int W = 800;
        int H = 1062;
        Bitmap newBit = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        canvas.drawColor(Color.WHITE);
        Bitmap newBit1 = getNewSizeBitmap(bit1,395,526);
        Bitmap newBit2 = getNewSizeBitmap(bit2,395,526);
        Bitmap newBit3 = getNewSizeBitmap(bit3,395,526);
        Bitmap newBit4 = getNewSizeBitmap(bit4,395,526);
        canvas.drawBitmap(newBit1,0f,0f,null);
        canvas.drawBitmap(newBit2,405f,0f,null);
        canvas.drawBitmap(newBit3,0f,536f,null);
        canvas.drawBitmap(newBit4,405f,536f,null);
        return newBit;
    }


    /**
     * Scales width and height by separate factors, so aspect ratio is not kept: a 1000x1000 source
     * at 300x400 gets factors 0.3 and 0.4. A null source yields a blank transparent bitmap of the
     * requested size.
     */
    public static Bitmap getNewSizeBitmap(Bitmap bitmap,int newWidth,int newHeight){
        if(bitmap == null){
            return Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        float scaleWidth=((float)newWidth /bitmap.getWidth());
        float scaleHeight=((float)newHeight /bitmap.getHeight());
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument turns on bilinear filtering for smoother scaling.
        Bitmap newBit1= Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newBit1;
    }

    /**
     * Scales the bitmap to newWidth x newHeight, then masks it with a circle; the mask and the
     * output are always 110x110 whatever size is asked for, so a larger scaled image keeps only
     * its top-left 110 px square.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap,int newWidth,int newHeight){
        if(bitmap == null){
            return Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        float scaleWidth=((float)newWidth /bitmap.getWidth());
        float scaleHeight=((float)newHeight /bitmap.getHeight());
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bit1Scale= Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(110,110,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The opaque circle must be drawn first: SRC_IN then keeps bitmap pixels only where the
        // destination is opaque, leaving the corners transparent.
        canvas.drawCircle(55, 55,55, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bit1Scale,0,0, paint);
        return result;
    }

    /**
     * Writes the bitmap as quality-100 JPEG, creating missing parent directories first;
     * try-with-resources closes the stream even if compress fails.
     */
    public static void saveImg(Bitmap bitmap, String savePath){
        try {
            File f=new File(savePath);
            // getParentFile returns null for a bare file name, and that exception is caught below
            // like any other.
            File mFile = f.getParentFile();
            if (!mFile.exists()){
                mFile.mkdirs();
            }
            try (FileOutputStream outputStream=new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
