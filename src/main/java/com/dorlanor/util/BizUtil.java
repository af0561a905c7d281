/*
 * Turns shop products into order items and display strings, sums prices, and copies a delivery
 * address onto an order. Products carry a quantity field: getProductsList keeps those with a
 * positive quantity, and clearProductsListNum resets them. getOrderItemsList and getTotalPrice
 * work from each product's price and quantity, and the address helpers build two-line receiver
 * texts.
 */
package com.dorlanor.util;

import com.dream.api.entity.Company;
import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.OrderItems;
import com.dream.api.entity.Orders;
import com.dream.api.entity.Products;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BizUtil {
	
	/**
	 * Copies id, name, price and quantity, so the item keeps the quantity the product has at call
	 * time.
	 */
	public static OrderItems getOrderItems(Products product) {
		OrderItems orderItem = new OrderItems();
		orderItem.setProductId(product.getId());
		orderItem.setProductName(product.getName());
		orderItem.setPrice(product.getPrice());
		orderItem.setNumber(product.getNumber());
		return orderItem;
	}
	
	public static List<OrderItems> getOrderItemsList(List<Products> products) {
		List<OrderItems> orderitems = new ArrayList<OrderItems>();
		// Keeps the input order, one item per product, including products whose quantity is zero
		// or null.
		for (Products product : products) {
			orderitems.add(getOrderItems(product));
		}
		return orderitems;
	}
	
	/**
	 * 获取订单商品列表.
	 * 
	 * @param products 商品列表
	 * @return 订单商品列表
	 */
	public static List<Products> getProductsList(List<Products> products) {
		// Returns a new list holding the same product objects, skipping null and non-positive
		// quantities.
		List<Products> list = new ArrayList<Products>();
		for (Products product : products) {
			if (product.getNumber() != null && product.getNumber() > 0) {
				list.add(product);
			}
		}
		return list;
	}
	
	/**
	 * 清空订单商品列表.
	 * 
	 * @param products 商品列表
	 * @return 订单商品列表
	 */
	public static List<Products> clearProductsListNum(List<Products> products) {
		// Changes the given products in place and returns the same list; null quantities stay
		// null.
		for (Products product : products) {
			if (product.getNumber() != null && product.getNumber() > 0) {
				product.setNumber(0);
			}
		}
		return products;
	}
	
	public static String getOrderItemsString(List<OrderItems> orderItems) {
		String s = "";
		int i = 0;
		// Example: items "Tea" x2 and "Cake" x1 give "Teax2\nCakex1"; the newline goes only
		// between items, and an empty list gives an empty string.
		for (OrderItems item : orderItems) {
			s += item.getProductName() + "x" + item.getNumber();
			if (i < orderItems.size() - 1) {
				s += "\n";
			}
			i++;
		}
		return s;
	}
	
	public static double getTotalPrice(List<Products> products) {
		BigDecimal total = new BigDecimal(0);
		for (Products product : products) {
			// BigDecimal.valueOf takes the price as written (7.9, not its binary value), so 7.9 x 7
			// gives 55.3; the total goes back to double on return.
			total = total.add((BigDecimal.valueOf(product.getPrice())
					.multiply(new BigDecimal(product.getNumber()))));
		}
		return total.doubleValue();
	}
	
	public static String getPriceString(double d) {
		// Uses double's string form, so 55.3 gives "￥55.3" and 12 gives "￥12.0", with no rounding
		// to two decimals.
		return "￥" + d;
		
	}
	
	/**
	 * 获取一个地址的省市区拼串字符串
	 * 
	 * @param address 地址
	 * @return 省市区拼串字符串
	 */
	public static String getAreaString(MemberDeliveryAddress address) {
		return address.getProvince() + " " + address.getCity() + " " + address.getCountry();
	}
	
	/**
	 * 获取一个单位的省市区拼串字符串
	 * 
	 * @param company 单位
	 * @return 省市区拼串字符串
	 */
	public static String getAreaString(Company company) {
		return company.getProvince() + " " + company.getCity() + " " + company.getCountry();
	}
	
	/**
	 * 获取一个地址的收货人地址拼串字符串
	 * 
	 * @param address 地址
	 * @return 收货人地址拼串字符串
	 */
	public static String getAddrString(MemberDeliveryAddress address) {
		// The first line is the contact and the grouped mobile, the second is province, city,
		// country and the detail area; the Orders version below does not group the mobile.
		return address.getContact() + " " + getMobileString(address.getMobile()) 
				+ "\n" + getAreaString(address) + " " + address.getArea();
	}
	
	public static String getAreaString(Orders order) {
		return order.getProvince() + " " + order.getCity() + " " + order.getCountry();
	}
	
	public static String getAddrString(Orders order) {
		return order.getReceiveUser() + " " + order.getMobile() + "\n" 
			+ getAreaString(order) + " " + order.getArea();
	}
	
	/**
	 * 设置订单地址对象
	 * 
	 * @param order 订单
	 * @param address 地址
	 * @return 订单地址对象
	 */
	public static Orders setOrderAddr (Orders order, MemberDeliveryAddress address) {
		order.setProvince(address.getProvince());
		order.setCity(address.getCity());
		order.setCountry(address.getCountry());
		order.setArea(address.getArea());
		order.setReceiveUser(address.getContact());
		order.setMobile(address.getMobile());
		order.setMemberId(address.getMemberId());
		// A missing company on the address leaves the order's existing company unchanged.
		if (address.getCompany() != null) {
			order.setCompany(address.getCompany());
		}
		return order;
	}
	
	public static String getMobileString(String contents) {
		// Only 11-character strings are split 3-4-4, e.g. "12345678901" becomes "123 4567 8901";
		// other lengths come back unchanged.
		if (contents.length() == 11) {
			contents = contents.substring(0, 3) + " " + contents.substring(3, 7) 
					+ " " + contents.substring(7, 11);
		}
		return contents;
	}

}
