/*
 * Shipment tracking response: sign status, carrier and tracking number, destination, and a list of
 * timed status entries.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class ShipResult extends MJBaseRespRc {
	public int is_sign; //物流是否签收, 1签收, 2投递失败， 0表示未签收
	public String ship_company;
	public String ship_no;
	public String ship_time;
	public String receive_address;
	public String receive_city_name;
	public List<Ship> ship_list;

	public class Ship {
		public String time;
		public String status;
		public String context;
	}
}
