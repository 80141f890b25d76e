package com.garvolix.reader.bean;

/**
 * 一本书的详情，由 DouBanBookInfoResult.parse 从 ipacMobileResponse.bookitem 填入（字段与检索结果相同）
 */
public class DouBanBookInfo extends SearchInfo {
}
