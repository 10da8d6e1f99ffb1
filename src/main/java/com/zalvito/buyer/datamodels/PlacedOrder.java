/*
 * Holds one order record and unpacks its packed string fields on demand. Selected items are one
 * string split on "@@". Image names are one comma-separated string, each joined to a base URL. The
 * seller ID splits on a constant separator into a shop name and a mail ID. Timestamps stay strings
 * until the formatted getters parse them with the shared pattern. A delivered order that recorded
 * zero paid reports the full order amount as paid.
 */
package com.zalvito.buyer.datamodels;

import android.graphics.Bitmap;

import com.zalvito.buyer.utils.Constants;
import com.zalvito.buyer.utils.OrderStatusEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class PlacedOrder
{
	private Date date;

	private String orderID;

	private String sellerID;

	private String buyerID;

	private String itemsDescription;

	/**
	 * Starts empty, which getImageUrls treats as no images.
	 */
	private String itemsListImage="";

	private String itemsListImageUrl;

	private String orderAmount;

	private String orderDeliverAdress;

	private String orderStatus;

	/**
	 * Starts empty, which getSelectedItemsList treats as no items.
	 */
	private String selectedItems="";

	private String amountPaid="";

	private String freightDetails;

	private String returnedItemsAmount="";

	private String promoCode;

	private String paymentStatus;

	private String createdAt;

	private String updatedAt;

	private int preBal=0;

	private SellerDetails sellerDetails;

	private Bitmap OrderItemsListImage;

	private String pendingStatus;

	/**
	 * One formatter per order, shared by both date getters; the pattern uses 24-hour time and
	 * parses in the default time zone.
	 */
	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Sets pendingStatus to empty so its getter does not return null for a fresh order.
	 */
	public PlacedOrder() {
		pendingStatus = "";
	}

	public String getPendingStatus() {
		return pendingStatus;
	}

	public void setPendingStatus(String pendingStatus) {
		this.pendingStatus = pendingStatus;
	}

	public Bitmap getOrderItemsListImage() {
		return OrderItemsListImage;
	}

	public void setOrderItemsListImage(Bitmap orderItemsListImage) {
		OrderItemsListImage = orderItemsListImage;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getSellerID() {
		return sellerID;
	}

	public void setSellerID(String sellerID) {
		this.sellerID = sellerID;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getItemsDescription() {
		return itemsDescription;
	}

	public void setItemsDescription(String itemsDescription) {
		this.itemsDescription = itemsDescription;
	}

	public String getItemsListImage() {
		return itemsListImage;
	}

	public void setItemsListImage(String itemsListImage) {
		this.itemsListImage = itemsListImage;
	}

	public String getItemsListImageUrl() {
		return itemsListImageUrl;
	}

	public void setItemsListImageUrl(String itemsListImageUrl) {
		this.itemsListImageUrl = itemsListImageUrl;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderDeliverAdress() {
		return orderDeliverAdress;
	}

	public void setOrderDeliverAdress(String orderDeliverAdress) {
		this.orderDeliverAdress = orderDeliverAdress;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(String selectedItems) {
		this.selectedItems = selectedItems;
	}

	public String getFreightDetails() {
		return freightDetails;
	}

	public void setFreightDetails(String freightDetails) {
		this.freightDetails = freightDetails;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public SellerDetails getSellerDetails() {
		return sellerDetails;
	}

	public void setSellerDetails(SellerDetails sellerDetails) {
		this.sellerDetails = sellerDetails;
	}

	/**
	 * A createdAt that is missing or does not match the pattern falls back to the current time, so
	 * such an order reads as created now.
	 */
	public Date getCreateDateFormatted()
	  {
		  if (createdAt == null) {
			  return new Date();
		  }
		  try {
			  return format.parse(createdAt);
		  } catch (ParseException e)
		  {
			  // The failure is only printed; control falls through to the current-time fallback.
			  e.printStackTrace();
		  }
		  return new Date();
	  }

	/**
	 * Same fallback as the creation date: a missing or unparseable updatedAt reads as the current
	 * time.
	 */
	public Date getUpdatedDateFormatted()
	{
		if (updatedAt == null) {
			return new Date();
		}
		try {
			return format.parse(updatedAt);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return new Date();
	}

	public String getOrderedShopName()
	{
		// String.split treats the separator as a regular expression; element 0 is the part before
		// its first match.
		return sellerID.split(Constants.ORDER_SELLER_ID_SEP)[0];
	}

	public ArrayList<String> getSelectedItemsList()
	{ if(selectedItems.isEmpty()){
		return new ArrayList<>();
	}
		ArrayList<String> arrayList=new ArrayList<>();
		// Example: "Milk@@Bread" gives [Milk, Bread]; trailing empty pieces, as from "Milk@@", are
		// dropped by split.
		String[] items=selectedItems.split("@@");
		ArrayList<String> items_list = new ArrayList<>(Arrays.asList(items));
		arrayList.addAll(items_list);
		return arrayList;
	}

	public String getShopMailId()
	{
		// Element 1 is the part after the separator, so sellerID must contain it; any parts past a
		// second separator are ignored.
		return sellerID.split(Constants.ORDER_SELLER_ID_SEP)[1];
	}


	public ArrayList<String> getImageUrls() {
		if(itemsListImage.isEmpty())
		  return new ArrayList<>();
		String[] images=itemsListImage.split(",");
		ArrayList<String> Urls=new ArrayList<>();
		for(int i=0;i<images.length;i++)
		{
			// Example: base "img/" and list "a b.jpg,c.jpg" give "img/a%20b.jpg" and "img/c.jpg";
			// a space after a comma is encoded too, so "a.jpg, c.jpg" yields "img/%20c.jpg".
			String s=images[i].replaceAll(" ", "%20");
			String orderImageUrl=itemsListImageUrl+s;
			Urls.add(orderImageUrl);
		}
		return Urls;
	}

	// A delivered order with no recorded payment counts as fully paid
	public String getAmountPaid() {

		// The check needs exactly "0": an amount such as "0.00" or an empty string is returned
		// unchanged, as is any amount on an order in another status.
		if(orderStatus.equalsIgnoreCase(OrderStatusEnum.DELIVERED.toString()) && "0".equals(amountPaid))
		{
			return orderAmount;
		}
		else {
			return amountPaid;
		}
	}

	public void setAmountPaid(String amountPaid) {
		this.amountPaid = amountPaid;
	}

	public String getReturnedItemsAmount() {
		return returnedItemsAmount;
	}

	public void setReturnedItemsAmount(String returnedItemsAmount) {
		this.returnedItemsAmount = returnedItemsAmount;
	}

	public int getPreBal() {
		return preBal;
	}

	public void setPreBal(int preBal) {
		this.preBal = preBal;
	}

	public String getPromoCode()
	{
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}
}
