// A stand-in for the magazine SDK's ArticleItem bean: one article of a magazine (content only when fetched alone).
package com.bratevel.common.bean;

import java.io.Serializable;

public class ArticleItem implements Serializable {

	public String articleId;
	public String title;
	public String intro;
	public String content;
}
