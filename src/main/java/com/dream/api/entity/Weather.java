/*
 * Serializable weather reading of city, weather text and temperature; the home screen picks its
 * icon and background from keywords in the weather text and shows temperature text such as 22℃.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Weather implements Serializable {
	private static final long serialVersionUID = 1L;

	private String city;
	private String weather;
	private String temperature;

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getWeather() { return weather; }
	public void setWeather(String weather) { this.weather = weather; }
	public String getTemperature() { return temperature; }
	public void setTemperature(String temperature) { this.temperature = temperature; }
}
