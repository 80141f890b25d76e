/*
 * Turns a plain object into the SOAP body fragment for one web-service operation. body() reads
 * each field the object's class declares and wraps its value in a "tem:" element named after the
 * field, all inside an element named after the operation. escapeXml keeps values from breaking the
 * markup. The url field is only stored and exposed here.
 */
package com.garvolix.ireader.webservice;

import java.lang.reflect.Field;

// xml 请求
public class CommonSoapCommand {
	private String url;
	private String methodName;
	private Object obj;

	public CommonSoapCommand(String url, String methodName, Object obj) {
		this.url = url;
		this.methodName = methodName;
		this.obj = obj;
	}

	// 根据实体类构造方法参数的名称和值哪出所有参数进行构造
	public String body() {
		StringBuilder soapBody = new StringBuilder();
		soapBody.append("<tem:" + methodName + ">");

		// getDeclaredFields leaves out inherited fields and fixes no order, so element order may
		// differ between runs. A null obj fails here with a NullPointerException.
		Field[] fields = obj.getClass().getDeclaredFields();
		StringBuilder fieldName;
		String fieldType;
		String fieldValue;
		for (Field field : fields) {
			// 字段名首字母大写
			fieldName = new StringBuilder();
			fieldName.append(field.getName().substring(0, 1).toUpperCase());
			fieldName.append(field.getName().substring(1));

			// A type other than String, int, float or double, or a read that throws, leaves this
			// empty string, so the element is still written but empty.
			fieldValue = "";
			fieldType = field.getType().getName();
			field.setAccessible(true);

			try {
				if (fieldType.equals("java.lang.String")) { // string
					fieldValue = (String) field.get(obj);
				} else if (fieldType.equals("int")) {
					fieldValue = String.valueOf(field.getInt(obj));
				} else if (fieldType.equals("float")) {
					fieldValue = String.valueOf(field.getFloat(obj));
				} else if (fieldType.equals("double")) {
					fieldValue = String.valueOf(field.getDouble(obj));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			soapBody.append("<tem:" + fieldName.toString() + ">");
			soapBody.append(escapeXml(fieldValue));
			soapBody.append("</tem:" + fieldName.toString() + ">");

		}
		soapBody.append("</tem:" + methodName + ">");
		return soapBody.toString();
	}

	// 转义字段值中的 xml 特殊字符，空值按空串处理
	private static String escapeXml(String value) {
		if (value == null) {
			return "";
		}
		// "&" must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

}
