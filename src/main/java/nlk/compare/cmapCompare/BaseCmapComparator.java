/*
 * Highlights matched entities in two displayed concept maps after a text comparison, and concrete
 * comparators extend it. A caller first runs initialize with the core, then compare stores the
 * comparison result that every styling method reads. Marking writes a color chosen by the
 * subclass, under a style key also chosen by the subclass, into an entity's style sheet and
 * redraws the entity. The previous value is kept in a class-wide table so unmarking can put it
 * back. Source-side entities are not restyled; they are selected or deselected by posting events
 * through the core.
 */
package nlk.compare.cmapCompare;

import core.base.Core;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.compare.CompareMod;
import nlk.compare.TwoCmapComparison;
import nlk.compare.textCompare.EntityEquality;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

/**
 * Base comparator class that implements all the CmapComparator functionality.
 * It offers a set of default implementation are easier to extend to perform
 * type-specific cmap comparisons.
 */
public abstract class BaseCmapComparator implements CmapComparator
{
    // fields ---------------------------------------------------------------

  public static final ExtColor COLOR_EXACT_MATCH = new ExtColor(166,226,179);
  public static final ExtColor COLOR_NO_MATCH = new ExtColor(0xff0000);
  public static final ExtColor COLOR_HALF_MATCH = new ExtColor(0xffff00);
  protected Core _core = null;
  protected TwoCmapComparison _textCompareResult = null;
  /**
   * Shared by every comparator instance and keyed by graphical entity id, this holds the style
   * value an entity had before its first mark, so unmarkMatch can restore it.
   */
  protected static Hashtable _savedStyles = new Hashtable();

    // abstract methods -----------------------------------------------------

  public abstract Integer getCompareSequenceNum();
  public abstract String getComparatorName();
  public abstract String getComparatorDescription();

    // business methods -----------------------------------------------------


  public void initialize(Core c)
    {
    _core = c;
    // A fresh table is made only when entries exist, so styles saved during a previous comparison
    // are dropped before new marks are recorded.
    if( _savedStyles.size() > 0 )
    {
      _savedStyles = new Hashtable();
    }
  }

  public void compare( TwoCmapComparison comparisonResult )
  {
    // Every styling and statistics method reads this result, so compare must run before any of
    // them; until then the field is null.
    _textCompareResult = comparisonResult;
  }

  /**
   * The int is the match percentage that markMatch receives; the styling methods here always pass
   * 100.
   */
  public abstract ExtColor getMatchColor( Entity e, int match);
  /**
   * Key into the entity's style sheet that markMatch overwrites and unmarkMatch removes or
   * restores.
   */
  public abstract String getMatchStyle( Entity e);

  public abstract Vector getAllMatchingSourceEntities();
  public abstract void styleAllSourceEntities( boolean s);
  public abstract void styleAllTargetEntities( boolean s);

  /**
   * styleSourceEntities
   *
   * @param entitiesToStyle Hashtable
   * @param style boolean
   */
  public void styleSourceEntities(Hashtable entitiesToStyle, boolean style)
  {
    if (entitiesToStyle == null)
    {
      return;
    }

    // Only the keys, the matched source entities, are used; the values are ignored here.
    Enumeration en = entitiesToStyle.keys();
    while(en.hasMoreElements())
    {
      Entity e = (Entity)en.nextElement();
      // An entity that cannot be found is printed and skipped, so the rest of the table is still
      // styled.
      try
      {
        if(style)
        {
          this.markMatch( _textCompareResult.getSourceCMapComponent(), e, 100);
        }
        else
        {
          unmarkMatch( _textCompareResult.getSourceCMapComponent(), e);
        }
      }
      catch (ItemNotFoundXcp ex)
      { ex.printStackTrace(); }
    }
  }

  /**
   * styleTargetEntities
   *
   * @param entitiesToStyle Hashtable
   * @param style boolean
   */
  public void styleTargetEntities(Hashtable entitiesToStyle, boolean style)
  {
    if (entitiesToStyle == null)
    {
      return;
    }

    Enumeration en = entitiesToStyle.keys();
    while(en.hasMoreElements())
    {
      Entity sourceE = (Entity)en.nextElement();
      // Each source key is resolved to its matching target entities by the per-entity overload.
      styleTargetEntities( sourceE, style);
    }
  }

  public abstract Vector getMatchingTargetEntities( Entity e1);
  public abstract Vector getMatchingSourceEntities( Entity e2);


  /**
   * styleTargetEntities matching this entity
   *
   * @param e Entity
   * @param style boolean
   */
  public void styleTargetEntities(Entity e, boolean style)
  {
    if(e == null)
    {
      return;
    }

    // Elements are EntityEquality pairs, and the target side of each pair is styled on the target
    // map.
    Vector vecETem = getMatchingTargetEntities(e);

    if(vecETem == null)
    {
      return;
    }

    for (int i = 0; i < vecETem.size(); i++)
    {
      Entity targetE = ( (EntityEquality) vecETem.elementAt(i)).getTargetEntity();

      try
      {
        if(style)
        {
          markMatch( _textCompareResult.getTargetCMapComponent(), targetE, 100);
        }
        else
        {
          unmarkMatch( _textCompareResult.getTargetCMapComponent(), targetE);
        }
      }
      catch (ItemNotFoundXcp ex)
      { ex.printStackTrace(); }
    }
  }

  /**
   * styleTargetEntities for this list of entities
   *
   * @param vec Vector
   * @param style boolean
   */
  public void styleTargetEntities(Vector vec, boolean style)
  {
    if(vec == null) return;

    // Elements must be Entity instances; each goes to the per-entity overload, which returns early
    // on a null element.
    for(int i =0; i < vec.size(); i++)
    {
      Entity sourceE = (Entity) vec.elementAt(i);
      styleTargetEntities(sourceE, style);
    }
  }

  /**
   * styleSourceEntities matching this entity by selecting or deselecting them
   *
   * @param e Entity
   * @param style boolean
   */
  public void styleSourceEntities(Entity e, boolean style)
  {
    if(e == null) return;

    // Uses the subclass's reverse lookup; the entity each EntityEquality reports as its target is
    // then selected or deselected on the source map rather than recolored.
    Vector vecETem = getMatchingSourceEntities(e);

    if(vecETem == null) return;

    for (int i = 0; i < vecETem.size(); i++)
    {
      Entity targetE = ( (EntityEquality) vecETem.elementAt(i)).getTargetEntity();

      // Any failure, including errors from posting the event, is printed and the loop continues
      // with the next pair.
      try
      {
        if(style)
        {
          selectMatch( _textCompareResult.getSourceCmap(), targetE, 100);
        }
        else
        {
          deselectMatch( _textCompareResult.getSourceCmap(), targetE );
        }
      }
      catch (Exception ex)
      { ex.printStackTrace(); }
    }
  }

  /**
   * styleSourceEntities
   *
   * @param vec Vector
   * @param style boolean
   */
  public void styleSourceEntities(Vector vec, boolean style)
  {
    if(vec == null) return;

    for(int i =0; i < vec.size(); i++)
    {
      Entity sourceE = (Entity) vec.elementAt(i);
      styleSourceEntities(sourceE, style);
    }
  }

  /**
   * entityType is forwarded unchanged as the match percentage to getMatchColor.
   */
  protected synchronized void markMatch(CMapComponent cmapComp,
                                             Entity ge, int entityType) throws ItemNotFoundXcp
  {
    if(cmapComp == null || ge == null) return;

    // step 1: get the entity
    GraphicalEntity gEntity = ge.getGraphicalRepRef( cmapComp.
                                              getGraphicalConceptMapRef().getId() );

    // An entity with no graphical representation in this map is skipped without error.
    if ( gEntity == null)
      {
      return;
    }

    // save old style
    if( _savedStyles.get( gEntity.getId() ) == null  )
    {
      // This runs only on the first mark of an entity, because a later mark finds an entry and
      // keeps the original value instead of saving the match color. If the sheet had no value
      // under the key, nothing is saved, so unmarking just removes the key.
      Object ssItem = gEntity.getStyleSheet().get( getMatchStyle( ge) );

      if( ssItem != null)
      {
        _savedStyles.put( gEntity.getId(), ssItem);
      }
    }

    gEntity.getStyleSheet().put( getMatchStyle(ge), getMatchColor(ge, entityType));

    // step 4: redraw the entity
    cmapComp.redrawEntity(gEntity);
  }

  protected void selectMatch(GraphicalConceptMap gcm, Entity ge, int entityType)
    throws ItemNotFoundXcp, EvtHandlersFailedXcp, InvalidParameterXcp
    {
    if (gcm == null || ge == null) {
      return;
    }

    // step 1: get the entity
    GraphicalEntity gEntity = ge.getGraphicalRepRef(gcm.getId());

    if (gEntity == null) {
      return;
    }

    CMapSelectEntityEvt evt = new CMapSelectEntityEvt();
    // The event targets the component in focus of the window that CompareMod holds for this map.
    evt._cmapComp = CompareMod.getInstance().getWndForCmap(gcm).
        getCMapComponentInFocus();
    evt._ge = gEntity;
    // No selection happens here; it takes effect when the core handles the posted event.
    _core.postModuleEvt(evt);
  }

  protected void deselectMatch( GraphicalConceptMap gcm, Entity ge)
    throws ItemNotFoundXcp, EvtHandlersFailedXcp, InvalidParameterXcp
  {
    if (gcm == null || ge == null) {
      return;
    }

    // step 1: get the entity
    GraphicalEntity gEntity = ge.getGraphicalRepRef(gcm.getId());

    if (gEntity == null) {
      return;
    }

    CMapDeselectEntityEvt evt = new CMapDeselectEntityEvt();
    evt._cmapComp = CompareMod.getInstance().getWndForCmap(gcm).
        getCMapComponentInFocus();

    evt._ge = gEntity;
    _core.postModuleEvt(evt);
  }

  protected synchronized void unmarkMatch( CMapComponent cmapComp, Entity ge)
    throws ItemNotFoundXcp
  {
    // Unlike markMatch, this also returns when the component has no graphical map, which avoids
    // calling getId on null.
    if(cmapComp == null || ge == null || cmapComp.getGraphicalConceptMapRef() == null)
    {
      return;
    }

    // step 1: get the entity
    GraphicalEntity gEntity = ge.getGraphicalRepRef( cmapComp.
                                              getGraphicalConceptMapRef().getId() );

    if ( gEntity == null)
      {
      return;
    }

    // remove the match style
    gEntity.getStyleSheet().remove( getMatchStyle(ge) );

    // restore old style
    if( _savedStyles.get( gEntity.getId() ) != null  )
    {
      // The saved entry stays in the table after restoring, so a later mark will not save again
      // and each unmark restores the same original value.
      gEntity.getStyleSheet().put( getMatchStyle(ge), _savedStyles.get( gEntity.getId() ) );
    }

    cmapComp.redrawEntity(gEntity);
  }
}
