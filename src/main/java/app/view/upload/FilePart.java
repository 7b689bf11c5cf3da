package app.view.upload;

import java.io.File;

import k.b0;
import k.v;
import k.w;

public class FilePart {

	private String mimeType;
	private File file;

	public FilePart(String mimeType, File file) {
		this.mimeType = mimeType;
		this.file = file;
	}

	/**
	 * The file's own name is sent alongside the caller's field name.
	 */
	public w.b createFormPart(String field){
		return w.b.b(field, file.getName(), b0.c(v.d(mimeType), file));
	}
}
