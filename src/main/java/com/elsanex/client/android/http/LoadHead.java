/*
 * Loads images into views, looking first in an SD-card cache kept by SaveSdcardData under
 * "fix/download_head". On a miss it downloads the image on a new thread with Apache HttpClient,
 * decodes the body into a Bitmap and posts it back through a Handler. That Handler applies the
 * bitmap and writes it to the cache. Each view's tag holds the URL last requested for it, and a
 * bitmap is applied only while the tag still matches.
 */
package com.elsanex.client.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.elsanex.client.android.utils.LogUtils;
import com.elsanex.client.android.utils.SaveSdcardData;
import com.elsanex.client.android.view.RoundImageView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class LoadHead implements AllUri {
	
	private SaveSdcardData saveImg = null;
	
	/**
	 * The socket read timeout is 10 000 ms, and TIME_OUT below is the 20 000 ms connect timeout.
	 */
	private final static  int READ_TIME_OUT = 1000*10;
	private final static  int TIME_OUT = 20000*1;
	
	/**
	 * These result codes travel in Message.what, but only CODE_SUCCESS is handled and the other
	 * two fall to the default branch and are dropped.
	 */
	private final static byte CODE_FAIL = -1;
	private final static byte CODE_SERVICE_EXCEPTION = 0;
	private final static byte CODE_SUCCESS = 1;
	/**
	 * 构造函数
	 */
	public LoadHead(Context context){
		saveImg = new SaveSdcardData(context,"fix/download_head");
	}
	
	/**
	 * 管理下载获取下载好的图片的方法
	 * @param urlHead 下载图片的地址
	 */
	public final void loadPictureImg(String urlHead,RoundImageView iv){
		
		if(urlHead == null){
			LogUtils.logImg("下载图片的uri为null");
			return;
		}
		
		// The tag must be set before the lookup or download, because setTagUriImg compares against
		// it when the bitmap is ready.
		iv.setTag(urlHead);
		
		//将去sdcard里面下载历史图片,，有着转为bitmap，没有进行网络下载
		Bitmap bmpSdcard = saveImg.getCacheBitmap(urlHead);
		if(bmpSdcard != null){
			setTagUriImg(iv,bmpSdcard,urlHead);
		}else{
			downloadImg(urlHead,iv);
		}
	}
	
	/**
	 * 管理下载获取下载好的图片的方法
	 * @param urlHead 下载图片的地址
	 */
	public final void loadPictureImg(String urlHead,ImageView iv){
		
		if(urlHead == null){
			LogUtils.logImg("下载图片的uri为null");
			return;
		}
		
		iv.setTag(urlHead);
		
		//将去sdcard里面下载历史图片,，有着转为bitmap，没有进行网络下载
		Bitmap bmpSdcard = saveImg.getCacheBitmap(urlHead);
		if(bmpSdcard != null){
			setTagUriImg(iv,bmpSdcard,urlHead);
		}else{
			downloadImg(urlHead,iv);
		}
	}
	
	
	
	/**
	 * 设置图片
	 * @param bmp
	 */
	private void setTagUriImg(RoundImageView iv,Bitmap bmp,String currrent){
		
		// If a reused row asked for URL A and then URL B, A's bitmap arrives with the tag set to
		// B, so equals fails and the row keeps B's image.
		if(currrent.equals(iv.getTag())){//判断当前Uri是否在
			iv.setImageBitmap(bmp);
		}
	}
	
	
	/**
	 * 设置图片
	 * @param bmp
	 */
	private void setTagUriImg(ImageView iv,Bitmap bmp,String currrent){
		
		if(currrent.equals(iv.getTag())){//判断当前Uri是否在
			// This variant sets the view's background, while the RoundImageView variant sets the
			// image bitmap.
			iv.setBackgroundDrawable(new BitmapDrawable(bmp));
			
		}
	}
	
	
	/**
	 * 负责从下载到的uri下载图片(通过网络下载)
	 * @param baseUri
	 * @param iv
	 */
	private void downloadImg(final String baseUri,final RoundImageView iv){
		
		// new Handler() binds to the calling thread's Looper, so loadPictureImg must run on a
		// thread that has one, such as the UI thread, where handleMessage then runs.
		Handler downloadImgHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case CODE_SUCCESS:
					if(msg.obj != null){
						Bitmap bmp = (Bitmap) msg.obj;
						if(bmp == null){
							LogUtils.logImg("下载图片失败:" + baseUri);
						}else{
							setTagUriImg(iv,bmp,baseUri);//设置图片
							// The bitmap is cached even when the view has moved on, so a later
							// request for baseUri is served from the SD card.
							saveImg.saveBitmap(bmp, baseUri);//保存图片
						}
						
					}else{
						LogUtils.logImg("下载图片失败!!" + baseUri);
					}
					break;

				default:
					break;
				}
			}
			
		};
		
		networkDownloadImg(baseUri,downloadImgHandler);//网络下载
	}
	
	/**
	 * 负责从下载到的uri下载图片(通过网络下载)
	 * @param baseUri
	 * @param iv
	 */
	private void downloadImg(final String baseUri,final ImageView iv){
		
		Handler downloadImgHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case CODE_SUCCESS:
					if(msg.obj != null){
						Bitmap bmp = (Bitmap) msg.obj;
						if(bmp == null){
							LogUtils.logImg("下载图片失败:" + baseUri);
						}else{
							setTagUriImg(iv,bmp,baseUri);//设置图片
							saveImg.saveBitmap(bmp, baseUri);//保存图片
						}
						
					}else{
						LogUtils.logImg("下载图片失败!!" + baseUri);
					}
					break;

				default:
					break;
				}
			}
			
		};
		
		networkDownloadImg(baseUri,downloadImgHandler);//网络下载
	}

	/**
	 * 网络加载
	 * @param uri 下载图片的地址
	 * @param handler 
	 */
	private void networkDownloadImg(final String uri,final Handler handler){
		LogUtils.logImg("准备下载图片:" + uri); 
		// A null or empty URI sends no message, so the handler never fires.
		if(uri != null && !"".equals(uri)){
			new Thread(){//开启一个线程下载图片
				
				private int times = 0;//下载次数
				
				public void run() {
					times++;
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);
					HttpGet get = new HttpGet(uri);
					
					// The message is obtained before the request so that every path, success or
					// exception, ends in a single sendMessage.
					Message msg = handler.obtainMessage();
					
					try{
						
						HttpResponse response = client.execute(get);
						//判断状态器是否正常，获取的内容是否正确
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
							msg.obj = BitmapFactory.decodeStream(response.getEntity().getContent()); 
							msg.what = CODE_SUCCESS;//下载成功 
						}else{
							LogUtils.logImg("状态码不正确:" + response.getStatusLine().getStatusCode());
							LogUtils.logImg("下载失败的图片:" + uri);
							InputStream in = response.getEntity().getContent();
							if(in != null){
								msg.obj = BitmapFactory.decodeStream(in);
								msg.what = CODE_SUCCESS;//下载成功 
							}else{
								msg.what = CODE_SERVICE_EXCEPTION;//下载失败
							}
						}
					} catch (ClientProtocolException e) {
						Log.i("log_img", "ClientProtocolException");
						// Both exception paths set CODE_FAIL, which the handler ignores apart from
						// receiving the message.
						msg.what = CODE_FAIL;//下载失败
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = CODE_FAIL;//下载失败
						Log.i("log_img","IOException");
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}
