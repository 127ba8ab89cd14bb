/*
 * Stand-in for the platform: the attachment service.
 */
package kd.bos.mservice.attachment;

public interface IAttachmentService {

    boolean checkFilePermission();
}
