/*
 * Plain record with name, date, foto, sort and _id fields, defaulting to empty or -1.
 */
package an.osintsev.collector;

class General {
	String name = "";
	String date = "";
	String foto = "";
	Integer sort = 0;
	Integer _id = -1;
}
