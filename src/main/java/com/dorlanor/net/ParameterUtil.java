/*
 * Builds the Parameter objects sent as request bodies. Every overload starts from getParameter(),
 * which fills in the device uuid, the fixed kernel string and the member and company ids read from
 * the DeviceInfo and UserInfo singletons. The overloads then add an id, a data object, paging
 * fields or a mix of these.
 */
package com.dorlanor.net;

import com.dream.api.entity.Parameter;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.UserInfo;

public class ParameterUtil {
	public static final String KERNEL = "android";
	public static Parameter getParameter(){
		Parameter parameter = new Parameter();
		parameter.setDeviceId(DeviceInfo.getInstance().getUuid());
		parameter.setKernel(KERNEL);
		parameter.setMemberId(UserInfo.getInstance().getMemberId());
		parameter.setCompanyId(UserInfo.getInstance().getCompanyId());
		return parameter;
	}
	
	public static Parameter getParameterWithData(Object data){
		Parameter parameter = getParameter();
		parameter.setData(data);
		return parameter;
	}
	public static Parameter getParameterWithID(String id){
		Parameter parameter = getParameter();
		parameter.setId(id);
		return parameter;
	}
	
	public static Parameter getParameterWithID(int index,String id){
		Parameter parameter = getParameter(index);
		parameter.setId(id);
		return parameter;
	}
	public static Parameter getParameterWithID(int index,int size,String id){
		Parameter parameter = getParameter(index,size);
		parameter.setId(id);
		return parameter;
	}
	public static Parameter getParameterWithData(int index,Object data){
		Parameter parameter = getParameter(index);
		parameter.setData(data);
		return parameter;
	}
	
	public static Parameter getParameterWithIDandData(String id,Object data){
		Parameter parameter = getParameter();
		parameter.setId(id);
		parameter.setData(data);
		return parameter;
	}
	
	public static Parameter getParameterWithIDandData(int index,String id,Object data){
		Parameter parameter = getParameter(index);
		parameter.setId(id);
		parameter.setData(data);
		return parameter;
	}
	
	public static Parameter getParameterWithData(int index, int size, Object data){
		Parameter parameter = getParameter(index,size);
		parameter.setData(data);
		return parameter;
	}
	
	/**
	 * current is set to index times size, not to index itself: index 2 with size 10 gives current
	 * 20 and size 10.
	 */
	public static Parameter getParameter(int index, int size){
		Parameter parameter = getParameter();
		parameter.setCurrent(index*size);
		parameter.setSize(size);
		return parameter;
	}
	
	/**
	 * A single index uses a page size of 10, so index 3 gives current 30.
	 */
	public static Parameter getParameter(int index){
		return getParameter(index,10);
	}

	/**
	 * This builds the same parameter as getParameterWithID(String).
	 */
	public static Parameter getParameter(String id){
		Parameter parameter = getParameter();
		parameter.setId(id);
		return parameter;
	}
}
