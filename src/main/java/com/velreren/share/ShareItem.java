package com.velreren.share;

import java.io.Serializable;

/**
 * 分享内容: the page to share, its image, title and description.
 */
public class ShareItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 微信里打开的地址 (the page behind WeChat's sign-in); null: webUrl */
	public String wxOauthUrl;
	public String webUrl;
	/** 图片: an image URL (String) */
	public Object image;
	public String title;
	public String desc;

	public ShareItem(String wxOauthUrl, String webUrl, Object image, String title, String desc) {
		this.wxOauthUrl = wxOauthUrl;
		this.webUrl = webUrl;
		this.image = image;
		this.title = title;
		this.desc = desc;
	}

	public ShareItem(String webUrl, String imageUrl, String title, String desc) {
		this(null, webUrl, imageUrl, title, desc);
	}
}
