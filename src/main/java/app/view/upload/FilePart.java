/*
 * Wraps a file and its MIME type and turns them into an OkHttp multipart form part under a
 * caller-chosen field name, using the file's own name as the filename.
 */
package app.view.upload;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FilePart {

	private String mimeType;
	private File file;

	public FilePart(String mimeType, File file) {
		this.mimeType = mimeType;
		this.file = file;
	}

	public MultipartBody.Part createFormPart(String field){
		return MultipartBody.Part.createFormData(field, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
	}
}
