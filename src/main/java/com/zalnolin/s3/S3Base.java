/*
 * Uploads and deletes JPEG images in one S3 bucket and builds time-limited links to them. Each
 * image is named by a directory enum plus a name from the caller. Each instance builds its own
 * client from access keys read from system properties, and points it at s3.endpoint when that
 * property is set. Every operation maps dir and keyName to an object key through getFilePath, so
 * the same pair always addresses the same object.
 */
package com.zalnolin.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

public class S3Base {
	public enum BASE_DIR {
		profile, ads, system
	}

	// The keys are given at run time, so no build holds them
	public static final String AWS_KEY = System.getProperty("aws.accessKeyId", "YOUR_AWS_ACCESS_KEY");
	public static final String AWS_SECRET = System.getProperty("aws.secretKey", "YOUR_AWS_SECRET_KEY");
	public static final String AWS_BUCKET = "second-images";
	private AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(AWS_KEY, AWS_SECRET));

	{
		// Runs after the s3Client field initializer, which comes first in the class, so the client
		// exists when its endpoint is changed.
		if (System.getProperty("s3.endpoint") != null)
			s3Client.setEndpoint(System.getProperty("s3.endpoint"));
	}

	public void uploadFile(BASE_DIR dir, String keyName, String filePath) {
		File file = new File(filePath);
		// Delegates to the File overload, so both uploads share one key mapping.
		uploadFile(dir, keyName, file);
	}

	public void uploadFile(BASE_DIR dir, String keyName, File file) {
		String filePath = getFilePath(dir, keyName);
		s3Client.putObject(AWS_BUCKET, filePath, file);
	}

	public String getFilePath(BASE_DIR dir, String keyName) {
		String filePath;
		// Example: (ads, "42") gives "ads/42.jpg". system falls through to the default branch.
		// .jpg is always appended, so keyName should not carry an extension.
		switch (dir) {
		case profile:
			filePath = BASE_DIR.profile.toString() + "/" + keyName + ".jpg";
			break;
		case ads:
			filePath = BASE_DIR.ads.toString() + "/" + keyName + ".jpg";
			break;
		default:
			filePath = BASE_DIR.system.toString() + "/" + keyName + ".jpg";
		}
		return filePath;
	}

	public void triggerDelete(BASE_DIR dir, String keyName) {
		String filePath = getFilePath(dir, keyName);

		s3Client.deleteObject(AWS_BUCKET, filePath);

	}

	public String getImageUrl(BASE_DIR dir, String keyName) {
		String filePath = getFilePath(dir, keyName);
	    ResponseHeaderOverrides override = new ResponseHeaderOverrides();
	    // Makes S3 serve the download with Content-Type image/jpeg, whatever type the object was
	    // stored with.
	    override.setContentType("image/jpeg");
		GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(AWS_BUCKET, filePath);
		// presigned link stays valid for one hour
		urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));
		urlRequest.setResponseHeaders(override);
		// The link is signed locally without contacting S3, so it comes back even when no object
		// exists at that key.
		URL url = s3Client.generatePresignedUrl(urlRequest);
		String imagepath = null;
		try {
			// If the URL cannot become a URI, the error is printed and null is returned.
			imagepath = url.toURI().toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return imagepath;
	}
}
