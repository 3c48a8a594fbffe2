/*
 * Mirrors one page of the article reply: the response code and text, the page number as text, and
 * the article list. Only getters exist, so nothing shown here fills the fields, and any that are
 * not filled stay null.
 */
package cn.dalmerix.entity;

import java.util.List;

/**
 * 营销圈文章分页
 */
public class FriendBean {

	private String respCode;
	private String respDesc;
	private String pageNum;
	private List<ArtiInfo> artiInfo;

	public String getRespCode() {
		return respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public String getPageNum() {
		return pageNum;
	}

	public List<ArtiInfo> getArtiInfo() {
		return artiInfo;
	}

	/**
	 * Each article keeps up to nine image URLs as separate fields rather than a list. A reader has
	 * to check each of the nine getters, and any URL that was not supplied is null.
	 */
	public static class ArtiInfo {
		private String artiTitle;
		private String artiCount;
		private String openDate; // yyyyMMdd
		private String openTime; // HHmmss
		private String artiImgUrl1, artiImgUrl2, artiImgUrl3, artiImgUrl4, artiImgUrl5, artiImgUrl6,
				artiImgUrl7, artiImgUrl8, artiImgUrl9;

		public String getArtiTitle() {
			return artiTitle;
		}

		public String getArtiCount() {
			return artiCount;
		}

		public String getOpenDate() {
			return openDate;
		}

		public String getOpenTime() {
			return openTime;
		}

		public String getArtiImgUrl1() {
			return artiImgUrl1;
		}

		public String getArtiImgUrl2() {
			return artiImgUrl2;
		}

		public String getArtiImgUrl3() {
			return artiImgUrl3;
		}

		public String getArtiImgUrl4() {
			return artiImgUrl4;
		}

		public String getArtiImgUrl5() {
			return artiImgUrl5;
		}

		public String getArtiImgUrl6() {
			return artiImgUrl6;
		}

		public String getArtiImgUrl7() {
			return artiImgUrl7;
		}

		public String getArtiImgUrl8() {
			return artiImgUrl8;
		}

		public String getArtiImgUrl9() {
			return artiImgUrl9;
		}
	}
}
