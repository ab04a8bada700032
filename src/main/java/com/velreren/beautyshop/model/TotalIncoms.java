/*
 * Holds a user's income figures as doubles. getTotal adds the three profit fields, rProfit_2 and
 * myReward. getMoneyRemaining and getBalance both subtract moneyOut from that total, so they
 * return the same value.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;

public class TotalIncoms implements Serializable {
	private double rProfit_2;
	private double rProfit;
	private double pProfit;
	private double sProfit;
	private double myReward;
	private double moneyOut;		//already money out

	public double getrProfit() {
		return rProfit;
	}
	/**
	 * These setters take a boxed Double and unbox it on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setrProfit(Double rProfit) {
		this.rProfit = rProfit;
	}
	public double getpProfit() {
		return pProfit;
	}
	public void setpProfit(Double pProfit) {
		this.pProfit = pProfit;
	}
	public double getsProfit() {
		return sProfit;
	}
	public void setsProfit(Double sProfit) {
		this.sProfit = sProfit;
	}
	public double getMyReward() {
		return myReward;
	}
	public void setMyReward(Double myReward) {
		this.myReward = myReward;
	}
	public double getTotal() {
		// With rProfit 10, pProfit 5, sProfit 2, rProfit_2 1 and myReward 2, the total is 20; with
		// moneyOut 8, both the remaining value and the balance are 12.
		return rProfit + pProfit + sProfit + rProfit_2 + myReward;
	}
	public double getMoneyOut() {
		return moneyOut;
	}
	public void setMoneyOut(double moneyOut) {
		this.moneyOut = moneyOut;
	}
	public double getMoneyRemaining() {
		return getTotal() - moneyOut;
	}
	public double getrProfit_2() {
		return rProfit_2;
	}
	public void setrProfit_2(double rProfit_2) {
		this.rProfit_2 = rProfit_2;
	}
	public double getBalance(){
		return getTotal() - moneyOut;
	}
	
}
