/*
 * Downloads a CSV product listing and loads each row into the local database on a background
 * thread.
 */
package com.zalnolin.http;

import com.zalnolin.persistance.DBAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class HTTPGetProductListing extends HTTPBase {

	public static final String URL_RESOURCE = "/assets/product_listing.csv";

	public HTTPGetProductListing() throws IOException {
		super(URL_RESOURCE, HTTP_METHOD.GET);
	}

	/**
	 * Returns true as soon as the reader thread starts, before any row is stored. False means the
	 * status was not a success and the connection was dropped.
	 */
	public boolean parseData() throws IOException {
		final InputStream is;
		if ((is = getInputStream()) != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					try {
						String colDetails = reader.readLine();
						String lineRead;
						// The first line gives the column names. Each later line is split on every
						// comma and paired by position, skipping blank cells and any cells past
						// the last column, e.g. header brand,model with row Acme, ,X gives
						// {brand=Acme}.
						String[] columns = colDetails.split(",");
						while ((lineRead = reader.readLine()) != null) {
							String[] columnData = lineRead.split(",");
							HashMap<String, String> vals = new HashMap<String, String>();
							for (int i = 0; i < columnData.length && i < columns.length; i++) {
								if (columnData[i].trim().length()>0) {
									vals.put(columns[i].trim(), columnData[i].trim());
								}
							}
							DBAdapter.addPostDetailsToTable(vals);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();
			return true;
		} else {
			return false;
		}
	}

}
