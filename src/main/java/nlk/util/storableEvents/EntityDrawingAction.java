package nlk.util.storableEvents;

import javax.swing.ImageIcon;

/**
 * A drawing made over the map ("605"), kept as its image.
 */
public class EntityDrawingAction extends Action
{
	public EntityDrawingAction(String actionId, String clientUserName, ImageIcon image)
	{
		super(actionId, clientUserName);
		// The drawing is kept only as an image; no entities are recorded.
		_image = image;
	}

	public ImageIcon getImage()
	{
		return _image;
	}

	protected ImageIcon _image;
	static final private long serialVersionUID = 1L;
}
