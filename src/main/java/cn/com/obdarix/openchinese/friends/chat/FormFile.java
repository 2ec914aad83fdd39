package cn.com.obdarix.openchinese.friends.chat;

import java.io.File;

/**
 * 上传文件：one file part of a multipart/form-data request.
 */
public class FormFile {

	private File file;
	/** Form field name of the part, e.g. "uploadFile". */
	private String parameterName;
	private String contentType;

	public FormFile(File file, String parameterName, String contentType) {
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getFilname() {
		return file.getName();
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
