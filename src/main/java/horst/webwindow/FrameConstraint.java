package horst.webwindow;

/**
 * The size of one frame, from one comma token of a FRAMESET rows/cols list: type 0 = pixels,
 * 1 = percent (percent is a fraction, 25% gives 0.25), 2 = wildcard ("2*" gives wildcard 2).
 * The type defaults to percent, which the fallback in FrameSetView.buildFrames relies on when it
 * sets only percent.
 */
class FrameConstraint
{
	int type=1;
	float percent;
	int pixels;
	int wildcard;
}
