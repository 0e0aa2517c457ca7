/*
 * Plain data record for one shop entry, holding its type, price, index and picture names.
 */
package wellanor;

public class PYADshopInfo {
	int type,price,index;
	String priceName,picName,wearpicName;
}
