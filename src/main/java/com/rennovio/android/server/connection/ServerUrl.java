package com.rennovio.android.server.connection;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUrl {
	private final static String TAG = "Server Url:";

	// Add image types in this section
	public static final int SKU = 1;
	/**
	 * Codes sent as the ImageType parameter: GetImageUploadUrl accepts 1 to 3, GetSkuImageUrl
	 * always sends 1 and GetInventoryImageUrl always sends 4.
	 */
	public static final int WAREHOUSE_RECEIPT = 2;
	public static final int SHIPMENT_ORDER = 3;
	public static final int INVENTORY = 4;

	/**
	 * Pallet-level codes, handled only by GetPalletImageUrl.
	 */
	public static final int WAREHOUSE_RECEIPT_DETAIL = 5;
	public static final int SHIPMENT_ORDER_PICK = 6;

	/**
	 * Set only by GetRFEntryUrl, which returns it trimmed.
	 */
	String systemUrl = null;

	/**
	 * Builds the ImageUploadServlet URL for a SKU image with UserName, Password, CustomerName,
	 * WarehouseSku and ImageType=1, in that order; all four string arguments are encoded
	 * unconditionally.
	 */
	public String GetSkuImageUrl(String serverUrl, String username,
			String password, String customerName, String warehouseSku) throws UnsupportedEncodingException {
		String retVal = null;

		try {
			String sPrefix = "enterprise/servlet/ImageUploadServlet?";

			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			String surl = sPrefix;

			// URLEncoder uses form encoding: spaces become "+" and reserved characters become %XX,
			// so "A&B" is sent as "A%26B"; the plain ASCII parameter names come out unchanged.
			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(username, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");

			surl += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedcustomerName = URLEncoder.encode("CustomerName",
					"UTF-8");
			surl += "&" + encodedcustomerName + "="
					+ URLEncoder.encode(customerName, "UTF-8");

			String encodedwarehouseSku = URLEncoder.encode("WarehouseSku",
					"UTF-8");
			surl += "&" + encodedwarehouseSku + "="
					+ URLEncoder.encode(warehouseSku, "UTF-8");

			String encodedimageType = URLEncoder.encode("ImageType",
					"UTF-8");
			surl += "&" + encodedimageType + "="
					+ URLEncoder.encode(String.valueOf(SKU), "UTF-8");

			retVal = surl;

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		// Prints only the part before the first "?", so the query with its credentials is not
		// printed; a null result prints "null".
		System.out.println(String.valueOf(retVal).replaceFirst("\\?.*", ""));
		return retVal;
	}

	/**
	 * Builds an ImageUploadServlet URL whose record field depends on imageType; unlike the SKU
	 * variant it also sends the warehouse and facility names.
	 */
	public String GetImageUploadUrl(String serverUrl, String username,
			String password, String warehouseName, String facilityName,
			String id, int imageType) throws UnsupportedEncodingException {
		String retVal = null;
		try {
			String imType = null;
			String fieldType = null;
			// The type picks the name of the id parameter: WAREHOUSE_RECEIPT gives ReceiptNumber,
			// SHIPMENT_ORDER gives OrderNumber and SKU gives WarehouseSku. For type 3 and id "SO
			// 17" the tail is "&OrderNumber=SO+17&ImageType=3". Any other type leaves both names
			// null, so callers must pass one of these three.
			if (imageType == WAREHOUSE_RECEIPT) {
				imType = String.valueOf(WAREHOUSE_RECEIPT);
				fieldType = "ReceiptNumber";
			} else if (imageType == SHIPMENT_ORDER) {
				imType = String.valueOf(SHIPMENT_ORDER);
				fieldType = "OrderNumber";
			} else if (imageType == SKU) {
				imType = String.valueOf(SKU);
				fieldType = "WarehouseSku";
			}

			String sPrefix = "enterprise/servlet/ImageUploadServlet?";

			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			String surl = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(username, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");

			surl += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedwarehouseName = URLEncoder.encode("WarehouseName",
					"UTF-8");
			surl += "&" + encodedwarehouseName + "="
					+ URLEncoder.encode(warehouseName, "UTF-8");

			String encodedfacilityName = URLEncoder.encode("FacilityName",
					"UTF-8");
			surl += "&" + encodedfacilityName + "="
					+ URLEncoder.encode(facilityName, "UTF-8");

			// fieldType is itself encoded as the parameter name, which leaves these ASCII names
			// unchanged.
			String encodedfieldName = URLEncoder.encode(fieldType, "UTF-8");
			surl += "&" + encodedfieldName + "="
					+ URLEncoder.encode(id, "UTF-8");

			String encodedimageType = URLEncoder.encode("ImageType", "UTF-8");
			surl += "&" + encodedimageType + "="
					+ URLEncoder.encode(imType, "UTF-8");

			retVal = surl;

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Like GetImageUploadUrl but for pallet images: it adds PalletId after the record id and
	 * accepts only the two pallet-level types.
	 */
	public String GetPalletImageUrl(String serverUrl, String username,
			String password, String warehouseName, String facilityName,
			String id, String pallet, int imageType)
			throws UnsupportedEncodingException {
		String retVal = null;
		try {
			String imType = null;
			String fieldType = null;
			// WAREHOUSE_RECEIPT_DETAIL (5) sends ReceiptNumber and SHIPMENT_ORDER_PICK (6) sends
			// OrderNumber; any other type leaves both names null.
			if (imageType == WAREHOUSE_RECEIPT_DETAIL) {
				imType = String.valueOf(WAREHOUSE_RECEIPT_DETAIL);
				fieldType = "ReceiptNumber";
			} else if (imageType == SHIPMENT_ORDER_PICK) {
				imType = String.valueOf(SHIPMENT_ORDER_PICK);
				fieldType = "OrderNumber";
			}

			String sPrefix = "enterprise/servlet/ImageUploadServlet?";

			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			String surl = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(username, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");

			surl += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedwarehouseName = URLEncoder.encode("WarehouseName",
					"UTF-8");
			surl += "&" + encodedwarehouseName + "="
					+ URLEncoder.encode(warehouseName, "UTF-8");

			String encodedfacilityName = URLEncoder.encode("FacilityName",
					"UTF-8");
			surl += "&" + encodedfacilityName + "="
					+ URLEncoder.encode(facilityName, "UTF-8");

			String encodedfieldName = URLEncoder.encode(fieldType, "UTF-8");
			surl += "&" + encodedfieldName + "="
					+ URLEncoder.encode(id, "UTF-8");

			// PalletId comes after the record id and before ImageType.
			String encodedPalletId = URLEncoder.encode("PalletId", "UTF-8");
			surl += "&" + encodedPalletId + "="
					+ URLEncoder.encode(pallet, "UTF-8");

			String encodedimageType = URLEncoder.encode("ImageType", "UTF-8");
			surl += "&" + encodedimageType + "="
					+ URLEncoder.encode(imType, "UTF-8");

			retVal = surl;

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Inventory image URL: it sends warehouse, facility, customer, SKU and pallet, then the fixed
	 * ImageType 4; every value is encoded unconditionally.
	 */
	public String GetInventoryImageUrl(String serverUrl, String userName,
			String password, String warehouseName, String facilityName,
			String customerName, String warehouseSku, String palletId)
			throws UnsupportedEncodingException {
		String retVal = null;

		try {
			String sPrefix = "enterprise/servlet/ImageUploadServlet?";

			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			String surl = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(userName, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");

			surl += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedwarehouseName = URLEncoder.encode("WarehouseName",
					"UTF-8");
			surl += "&" + encodedwarehouseName + "="
					+ URLEncoder.encode(warehouseName, "UTF-8");

			String encodedfacilityName = URLEncoder.encode("FacilityName",
					"UTF-8");
			surl += "&" + encodedfacilityName + "="
					+ URLEncoder.encode(facilityName, "UTF-8");

			String encodedCustomerName = URLEncoder.encode("CustomerName", "UTF-8");
			surl += "&" + encodedCustomerName + "="
					+ URLEncoder.encode(customerName, "UTF-8");

			String encodedwarehouseSku = URLEncoder.encode("WarehouseSku", "UTF-8");
			surl += "&" + encodedwarehouseSku + "="
					+ URLEncoder.encode(warehouseSku, "UTF-8");

			String encodedPalletId = URLEncoder.encode("PalletId", "UTF-8");
			surl += "&" + encodedPalletId + "="
					+ URLEncoder.encode(palletId, "UTF-8");

			String encodedimageType = URLEncoder.encode("ImageType", "UTF-8");
			surl += "&"
					+ encodedimageType
					+ "="
					+ URLEncoder.encode(String.valueOf(INVENTORY),
							"UTF-8");

			retVal = surl;

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Entry URL for the XML request servlet, carrying only UserName and the Base64 password; the
	 * result is kept in systemUrl and returned trimmed.
	 */
	public String GetRFEntryUrl(String name, String userpassword, String url)
			throws UnsupportedEncodingException {

		try {
			// getBytes() uses the platform default charset; NO_WRAP keeps the Base64 text on one
			// line, so no newline ends up in the URL.
			String encodedPassword = Base64.encodeToString(
					userpassword.getBytes(), Base64.NO_WRAP);

			String sPrefix = "enterprise/servlet/ClientXMLRequestServlet?";

			if (url.contains("://")) {
				sPrefix = url + "/" + sPrefix;
			} else {
				sPrefix = "http://" + url + "/" + sPrefix;
			}
			String surl = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(name, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");
			// Base64 text may contain "+", "/" and "=", so it is URL-encoded again: "ab" becomes
			// "YWI=" and is sent as "YWI%3D".
			surl += "&" + encodedpassword + "=" + URLEncoder.encode(encodedPassword, "UTF-8");

			systemUrl = surl;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return this.systemUrl.trim();
	}

	/**
	 * Same base and credentials as GetRFEntryUrl plus AuthenticateOnly=TRUE; the result comes from
	 * a local variable and is not kept in systemUrl.
	 */
	public String GetLoginUrl(String serverUrl, String username, String password)
			throws UnsupportedEncodingException {
		String retVal = null;

		try {

			String encodedPassword = Base64.encodeToString(password.getBytes(),
					Base64.NO_WRAP);

			String sPrefix = "enterprise/servlet/ClientXMLRequestServlet?";

			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			String surl = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");

			surl += encodedusername + "=" + URLEncoder.encode(username, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");

			surl += "&" + encodedpassword + "=" + URLEncoder.encode(encodedPassword, "UTF-8");

			// Appended literally, since this pair holds no characters that need encoding.
			surl += "&" + "AuthenticateOnly=TRUE";

			retVal = surl;

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * BillOfLadingSignatureServlet URL for one bill of lading; here the password is sent as typed,
	 * only URL-encoded.
	 */
	public String getBillofLadingSignatureUrl(String serverUrl,
			String userName, String password, String warehouseName,
			String facilityName, String bolNumber, String customerName,
			String driverName) throws UnsupportedEncodingException {
		String url = null;

		try {
			String encodedPassword = Base64.encodeToString(password.getBytes(),
					Base64.NO_WRAP);
			String sPrefix = "enterprise/servlet/BillOfLadingSignatureServlet?";
			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			url = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");
			url += encodedusername + "=" + URLEncoder.encode(userName, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");
			url += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedwarehouseName = URLEncoder.encode("WarehouseName",
					"UTF-8");
			url += "&" + encodedwarehouseName + "="
					+ URLEncoder.encode(warehouseName, "UTF-8");

			String encodedfacilityName = URLEncoder.encode("FacilityName",
					"UTF-8");
			url += "&" + encodedfacilityName + "="
					+ URLEncoder.encode(facilityName, "UTF-8");

			String encodedWarehouseBOLNumber = URLEncoder.encode(
					"WarehouseBOLNumber", "UTF-8");
			url += "&" + encodedWarehouseBOLNumber + "="
					+ URLEncoder.encode(bolNumber, "UTF-8");

			// CustomerName and DriverName are optional: a null value leaves the whole pair out,
			// while an empty string still adds "CustomerName=".
			if (customerName != null) {
				String encodedCustomerName = URLEncoder.encode("CustomerName",
						"UTF-8");
				url += "&" + encodedCustomerName + "="
						+ URLEncoder.encode(customerName, "UTF-8");
			}
			if (driverName != null) {
				String encodedDriverName = URLEncoder.encode("DriverName",
						"UTF-8");
				url += "&" + encodedDriverName + "="
						+ URLEncoder.encode(driverName, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A failure discards the partly built URL, so the caller gets null rather than a
			// cut-off query.
			url = null;
		}

		return url;
	}

	/**
	 * Master-bill variant for the same servlet: WarehouseMBOLNumber takes the place of
	 * WarehouseBOLNumber and no CustomerName is sent.
	 */
	public String getMasterBillofLadingSignatureUrl(String serverUrl,
			String userName, String password, String warehouseName,
			String facilityName, String mbolNumber, String dock,
			String driverName) throws UnsupportedEncodingException {
		String url = null;

		try {
			String sPrefix = "enterprise/servlet/BillOfLadingSignatureServlet?";
			if (serverUrl.contains("://")) {
				sPrefix = serverUrl + "/" + sPrefix;
			} else {
				sPrefix = "http://" + serverUrl + "/" + sPrefix;
			}

			url = sPrefix;

			String encodedusername = URLEncoder.encode("UserName", "UTF-8");
			url += encodedusername + "=" + URLEncoder.encode(userName, "UTF-8");

			String encodedpassword = URLEncoder.encode("Password", "UTF-8");
			url += "&" + encodedpassword + "=" + URLEncoder.encode(password, "UTF-8");

			String encodedwarehouseName = URLEncoder.encode("WarehouseName",
					"UTF-8");
			url += "&" + encodedwarehouseName + "="
					+ URLEncoder.encode(warehouseName, "UTF-8");

			String encodedfacilityName = URLEncoder.encode("FacilityName",
					"UTF-8");
			url += "&" + encodedfacilityName + "="
					+ URLEncoder.encode(facilityName, "UTF-8");

			String encodedWarehouseBOLNumber = URLEncoder.encode(
					"WarehouseMBOLNumber", "UTF-8");
			url += "&" + encodedWarehouseBOLNumber + "="
					+ URLEncoder.encode(mbolNumber, "UTF-8");
			// DriverName is added only when it is non-null.
			if (driverName != null) {
				String encodedDriverName = URLEncoder.encode("DriverName",
						"UTF-8");
				url += "&" + encodedDriverName + "="
						+ URLEncoder.encode(driverName, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = null;
		}

		return url;
	}

	public String getScreenUrl(String host, String name, String password,
			String hash, String uniqueID) throws Exception {
		String sUrl = "http://" + host
				+ "/enterprise/rf/android/screen.ini";

		String sPrefix = "http://" + host + "/enterprise/rf/android/";

		// a hash-specific screen.ini is used when it exists
		if (hash != null) {

			sPrefix = sPrefix + hash + "/screen.ini";

			// the address is the server's, so the server is asked for it, not the device's files
			HttpURLConnection urlc = (HttpURLConnection) new URL(sPrefix).openConnection();

			// getResponseCode sends the request and blocks, so this must run off Android's main
			// thread. Any other status, such as 404, keeps the default URL, and network errors
			// leave the method as exceptions.
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				sUrl = sPrefix;
			}
			// The probe connection is released whether or not the hash path was chosen.
			urlc.disconnect();
		}

		return sUrl;
	}
}
