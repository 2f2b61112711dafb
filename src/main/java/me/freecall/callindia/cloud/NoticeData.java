/*
 * Plain mutable holder for one notice's fields; numbers default to zero, strings to empty, and ver
 * to the two-element array {0, 9999999}.
 */
package me.freecall.callindia.cloud;

public class NoticeData {
	public int nid;
	public int[] ver;
	public int action;
	public int force_exit;
	public int pop_fre;
	public String title ;
	public String msg;
	public String neg_btn;
	public String pos_btn;
	public String action_param;
	
	public NoticeData(){
		this.nid = 0;
		this.ver = new int[] {0, 9999999};
		this.action = 0;
		this.force_exit = 0;
		this.pop_fre = 0;
		this.title = "";
		this.msg = "";
		this.neg_btn = "";
		this.pos_btn = "";
		this.action_param = "";
	}
	
}
