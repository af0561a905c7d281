/*
 * Serializable bean recording a finished plan: planned totals, achieved calorie values and a
 * finishDate. It only stores values and computes no field from another, so callers must keep the
 * planned and achieved figures consistent.
 */
package com.dream.api.entity;

import java.io.Serializable;
import java.util.Date;

public class HealthPlanFinished implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String planType;
	/**
	 * The Integer counters default to null, so unset values are distinguishable from 0; unboxing a
	 * null one into an int throws NullPointerException.
	 */
	private Integer totalPlan;
	private Integer caloriePlan;
	private Integer ingestionPlan;
	private Integer calorieFinsh;
	private Integer calorie;
	private Date finishDate;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPlanType() { return planType; }
	public void setPlanType(String planType) { this.planType = planType; }
	public Integer getTotalPlan() { return totalPlan; }
	public void setTotalPlan(Integer totalPlan) { this.totalPlan = totalPlan; }
	public Integer getCaloriePlan() { return caloriePlan; }
	public void setCaloriePlan(Integer caloriePlan) { this.caloriePlan = caloriePlan; }
	public Integer getIngestionPlan() { return ingestionPlan; }
	public void setIngestionPlan(Integer ingestionPlan) { this.ingestionPlan = ingestionPlan; }
	public Integer getCalorieFinsh() { return calorieFinsh; }
	public void setCalorieFinsh(Integer calorieFinsh) { this.calorieFinsh = calorieFinsh; }
	public Integer getCalorie() { return calorie; }
	public void setCalorie(Integer calorie) { this.calorie = calorie; }
	public Date getFinishDate() { return finishDate; }
	/**
	 * The setter keeps the given Date object itself, so later changes to it by the caller show up
	 * here.
	 */
	public void setFinishDate(Date finishDate) { this.finishDate = finishDate; }
}
