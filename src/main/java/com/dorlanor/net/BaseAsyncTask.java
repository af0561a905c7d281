/*
 * Runs one remote method call off the UI thread and delivers the parsed result to a Handler. A
 * string resource id selects the call: its string is the method name sent to ServletClient and the
 * statistics event name. The static map gives the fastjson type for decoding the reply.
 * doInBackground serializes the first argument to JSON and returns a cached reply for the same id
 * and body if one exists; otherwise it calls the server and caches the reply. It records the
 * outcome in status, which onPostExecute reads on the UI thread to choose the Message's what and
 * obj.
 */
package com.dorlanor.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mobstat.StatService;
import com.dream.api.entity.Activities;
import com.dream.api.entity.Card;
import com.dream.api.entity.Company;
import com.dream.api.entity.Device;
import com.dream.api.entity.HealthDrink;
import com.dream.api.entity.HealthPlan;
import com.dream.api.entity.HealthPlanFinished;
import com.dream.api.entity.HealthPlanType;
import com.dream.api.entity.HealthSports;
import com.dream.api.entity.MemberAdvice;
import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Members;
import com.dream.api.entity.Messages;
import com.dream.api.entity.Notes;
import com.dream.api.entity.Orders;
import com.dream.api.entity.Passport;
import com.dream.api.entity.ProductCategories;
import com.dream.api.entity.ProductStock;
import com.dream.api.entity.Products;
import com.dream.api.entity.ServiceSuppliers;
import com.dream.api.entity.UserSuppliers;
import com.dream.api.entity.Version;
import com.dream.api.entity.Weather;
import com.dorlanor.main.MyApplication;
import com.dorlanor.main.R;
import com.dorlanor.util.CacheMgr;
import com.dorlanor.util.JsonPrinter;
import com.dorlanor.util.LULog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class BaseAsyncTask extends AsyncTask<Object, Integer, String> {
	private Context context;
	private String eventId;
	private String label;
	/**
	 * Maps a method's string resource id to the fastjson TypeReference used to decode its JSON
	 * reply. It is shared by every task and filled once by the static block below; ids absent from
	 * it give a null type.
	 */
	public static final HashMap<Integer, TypeReference<?>> map = new HashMap<Integer, TypeReference<?>>();
	private Handler handler;
	static{
		map.put(R.string.METHOD_WEATHER_GETWEATHERINFO, new TypeReference<com.dream.api.entity.Result<Weather>>() {});
		map.put(R.string.METHOD_DEVICE_CHECKDEVICE, new TypeReference<com.dream.api.entity.Result<Device>>() {});
		map.put(R.string.METHOD_ACTIVITY_LIST, new TypeReference<com.dream.api.entity.Result<List<Activities>>>() {});
		map.put(R.string.METHOD_MESSAGE_LIST, new TypeReference<com.dream.api.entity.Result<List<Messages>>>() {});
		map.put(R.string.METHOD_HEALTHSPORT_SPORT, new TypeReference<com.dream.api.entity.Result<HealthSports>>() {});
		map.put(R.string.METHOD_HEALTHDRINK_DRINK, new TypeReference<com.dream.api.entity.Result<HealthDrink>>() {});
		map.put(R.string.METHOD_HEALTHPLAN_TYPELIST, new TypeReference<com.dream.api.entity.Result<List<HealthPlanType>>>() {});
		map.put(R.string.METHOD_HEALTHPLAN_UPDATE, new TypeReference<com.dream.api.entity.Result<HealthPlan>>() {});
		map.put(R.string.METHOD_HEALTHPLANFINISHED_AVERAGE, new TypeReference<com.dream.api.entity.Result<HealthPlanFinished>>() {});
		map.put(R.string.METHOD_HEALTHPLANFINISHED_CURRENT, new TypeReference<com.dream.api.entity.Result<HealthPlanFinished>>() {});
		map.put(R.string.METHOD_HEALTHPLANFINISHED_HISTORY, new TypeReference<com.dream.api.entity.Result<List<HealthPlanFinished>>>() {});
		map.put(R.string.METHOD_NOTE_LIST, new TypeReference<com.dream.api.entity.Result<List<Notes>>>() {});
		map.put(R.string.METHOD_NOTE_CREATE, new TypeReference<com.dream.api.entity.Result<Notes>>() {});
		map.put(R.string.METHOD_NOTE_UPDATE, new TypeReference<com.dream.api.entity.Result<Notes>>() {});
		map.put(R.string.METHOD_PRODUCTCATEGORY_LIST, new TypeReference<com.dream.api.entity.Result<List<ProductCategories>>>() {});
		map.put(R.string.METHOD_PASSPORT_SENDCODE, new TypeReference<com.dream.api.entity.Result<Passport>>() {});
		map.put(R.string.METHOD_PASSPORT_REGISTER, new TypeReference<com.dream.api.entity.Result<Passport>>() {});
		map.put(R.string.METHOD_PASSPORT_LOGIN, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_PASSPORT_PASSWORDLOGIN, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_PASSPORT_RELEATELOGIN, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_PASSPORT_CHECK, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_MEMBER_UPDATE, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_PASSPORT_BINDMOBILE, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_ACCOUNT_CHANGEPASSWORD, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_ACCOUNT_BINDWECHAT, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_ACCOUNT_BINDQQ, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_ACCOUNT_BINDWEIBO, new TypeReference<com.dream.api.entity.Result<Members>>() {});
		map.put(R.string.METHOD_ADVICE_CREATE, new TypeReference<com.dream.api.entity.Result<MemberAdvice>>() {});
		map.put(R.string.METHOD_COMPANY_LIST, new TypeReference<com.dream.api.entity.Result<List<Company>>>() {});
		map.put(R.string.METHOD_SUPPLIER_DEPENDCENTER, new TypeReference<com.dream.api.entity.Result<UserSuppliers>>() {});
		map.put(R.string.METHOD_SUPPLIER_DEPENDCOMPANY, new TypeReference<com.dream.api.entity.Result<UserSuppliers>>() {});
		map.put(R.string.METHOD_PRODUCT_RECOMMEND, new TypeReference<com.dream.api.entity.Result<List<Products>>>() {});
		map.put(R.string.METHOD_PRODUCT_RECOMMEND, new TypeReference<com.dream.api.entity.Result<List<Products>>>() {});
		map.put(R.string.METHOD_PRODUCT_LIST, new TypeReference<com.dream.api.entity.Result<List<Products>>>() {});
		map.put(R.string.METHOD_PRODUCT_CHECKSTOCK, new TypeReference<com.dream.api.entity.Result<List<ProductStock>>>() {});
		map.put(R.string.METHOD_ADDRESS_RECOMMEND, new TypeReference<com.dream.api.entity.Result<MemberDeliveryAddress>>() {});
		map.put(R.string.METHOD_ADDRESS_CREATE, new TypeReference<com.dream.api.entity.Result<MemberDeliveryAddress>>() {});
		map.put(R.string.METHOD_ADDRESS_UPDATE, new TypeReference<com.dream.api.entity.Result<MemberDeliveryAddress>>() {});
		map.put(R.string.METHOD_ADDRESS_LIST, new TypeReference<com.dream.api.entity.Result<List<MemberDeliveryAddress>>>() {});
		map.put(R.string.METHOD_CART_CHECKPRICE, new TypeReference<com.dream.api.entity.Result<Orders>>() {});
		map.put(R.string.METHOD_ORDER_CREATE, new TypeReference<com.dream.api.entity.Result<Orders>>() {});
		map.put(R.string.METHOD_ORDER_INSERT, new TypeReference<com.dream.api.entity.Result<Orders>>() {});
		map.put(R.string.METHOD_ORDER_LIST, new TypeReference<com.dream.api.entity.Result<List<Orders>>>() {});
		map.put(R.string.METHOD_ORDER_DETAIL, new TypeReference<com.dream.api.entity.Result<Orders>>() {});
		map.put(R.string.METHOD_VERSION_CHECK, new TypeReference<com.dream.api.entity.Result<Version>>() {});
		map.put(R.string.METHOD_CARD_BIND, new TypeReference<com.dream.api.entity.Result<Card>>() {});
		map.put(R.string.METHOD_CARD_INFO, new TypeReference<com.dream.api.entity.Result<Card>>() {});
		map.put(R.string.METHOD_CARD_SERVICE, new TypeReference<com.dream.api.entity.Result<List<ServiceSuppliers>>>() {});
	}
	
	/**
	 * doInBackground writes this field and onPostExecute reads it. AsyncTask runs the two in that
	 * order, so onPostExecute sees the outcome of this run.
	 */
	private Status status;

	//设置异步提交参数
	private String methodName;
	private int methodId;
	private TypeReference<?> type;
	/**
	 * methodId must be a string resource id, because the constructor resolves it with getString
	 * three times: once for the method name, once for the event id and once for the label.
	 */
	public BaseAsyncTask(int methodId, Handler handler) {
		super();
		this.methodName = MyApplication.getInstance().getString(methodId);
		this.methodId = methodId;
		this.handler = handler;
		// The type is looked up once here, so entries added to the map after construction do not
		// affect this task.
		this.type = map.get(methodId);
		this.context = MyApplication.getInstance();
		this.eventId = context.getString(methodId);
		this.label = context.getString(methodId);
	}
	
	private enum Status {
		SUCCESS, TIMEOUT, UNKNOWNHOST
	}
	
	@Override
	protected String doInBackground(Object... params) {
		StatService.onEventStart(context, eventId, label);
		long start = System.currentTimeMillis();
		String strResult = "";
		String methodBody = "";
		// Only the first argument is sent; with no arguments the body is the empty string, and
		// that empty body also serves as the cache key.
		if(params.length>0){
			methodBody = JSON.toJSONString(params[0]);
		}
		//尝试读取缓存
		strResult = CacheMgr.getInstance().getCache(methodId, methodBody);
		boolean isCache = false;
		if(null!=strResult){
			isCache = true;
		}else{
			try {
				strResult = ServletClient.excute(methodName, methodBody);
			} catch (SocketTimeoutException e) {
				// Returning null with status TIMEOUT makes onPostExecute report HTTP_TIMEOUT
				// instead of decoding a result.
				status = Status.TIMEOUT;
				e.printStackTrace();
				return null;
			} catch (UnknownHostException e) {
				status = Status.UNKNOWNHOST;
				e.printStackTrace();
				return null;
			}
			//写入缓存
			CacheMgr.getInstance().saveCache(methodId, methodBody, strResult);
		}

		// The timing includes the cache lookup, so a cache hit logs only the lookup time.
		print(methodName, methodBody, strResult,System.currentTimeMillis() - start, isCache);
		// SUCCESS is set only after a reply is obtained; the two exception paths return before
		// reaching this line.
		status = Status.SUCCESS;
		return strResult;
	}
	
	@SuppressLint("NewApi") @Override
	protected void onPostExecute(String result) {
		StatService.onEventEnd(context, eventId, label);
		Message message = handler.obtainMessage();
		LULog.i(status.name());
		// With SUCCESS, what is the method id, so a receiving handler can tell which call
		// answered.
		if (status == Status.SUCCESS && handler != null) {
			message.what = methodId;
			// An empty reply sends the message with obj left unset.
			if(!result.isEmpty()){
				try{
					// A reply that fails to decode is logged and delivered with a null obj, so
					// receivers must expect a null obj even on success.
					message.obj = JSONObject.parseObject(result, type);					
				}catch(Exception e){
					LULog.e(e.toString());
					message.obj = null;
				}
			}
			handler.sendMessage(message);
		} 
		if (status == Status.TIMEOUT) {
			// Failure messages carry a string resource id in what and no obj, so handlers can tell
			// them apart from method ids.
			message.what = R.string.HTTP_TIMEOUT;
			handler.sendMessage(message);
		}
		if (status == Status.UNKNOWNHOST) {
			message.what = R.string.HTTP_UNKNOWNHOST;
			handler.sendMessage(message);
		}
		super.onPostExecute(result);
	}
	
	/**
	 * Builds one log text containing the server URL, method, formatted request and reply, elapsed
	 * milliseconds and the cache flag.
	 */
	private void print(String methodName, String methodBody, String strResult,long response, boolean isCache) {
		LULog.w("★★★★★★★★★★★★★ BEGIN★★★★★★★★★★★★★");
		StringBuilder log = new StringBuilder();
		log.append("★SERVER★\n");
		log.append(ServletClient.getServletURL() + "\n");
		log.append("★METHODNAME★\n");
		log.append(methodName + "\n");
		log.append("★METHODBODY★\n");
		log.append(JsonPrinter.formatJson(methodBody, " ") + "\n");
		log.append("★RESULT★\n");
		log.append(JsonPrinter.formatJson(strResult, " ") + "\n");
		log.append("★RESPONSE★\n");
		log.append(response);
		log.append("ms\n");
		log.append("★ISCACHE★\n");
		log.append(isCache);
		//循环打印
		while(log.length()>0){
			LULog.i(log.substring(0,Math.min(2000, log.length())));
			log.delete(0,2000);
		}
		LULog.w("★★★★★★★★★★★★★ END★★★★★★★★★★★★★");
	}
}
