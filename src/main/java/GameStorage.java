/*
 * Keeps the player's settings and a saved game in the record store "RYW" as three records: record
 * 1 holds the sound flag, record 2 the hints flag, each as one byte where 1 means off, and record
 * 3 the game state. serialize and deserialize turn that state, most of it held in the owning
 * MIDlet's gameCanvas, into bytes and back in one fixed order. loadGame reads all three at
 * start-up, and when fewer than three exist it resets the flags and writes fresh records through
 * saveAll. Both paths write into gameCanvas, so it must exist before either runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameStorage
  {
      /**
       * Saved as record 1. resetState sets it false, so a new store starts with sound off, and
       * playSound plays nothing while it is false.
       */
      public boolean soundOn;
      public boolean hintsOn;
      public int score;
      /**
       * Set by markPaused; TheTransport.pauseApp asks the game canvas to pause only while this is
       * false.
       */
      public boolean paused;
      /**
       * Saved in record 3; refreshMenu offers Resume only when it is true.
       */
      public boolean gameInProgress;
      TheTransport game;
      /**
       * Set by saveAll before any write, from whether the store had fewer than three records, and
       * read by writeRecord to choose between adding and overwriting.
       */
      boolean newStore;
      
      public GameStorage(TheTransport midlet)
      {
          game=midlet;
      }
      /**
       * Record layout: score, gameInProgress, paused, level (byte), timer, points, phase (byte),
       * three flags, then each short array in turn, then bestScore, target and timer again.
       * deserialize reads the same sequence, so both must change together. Returns null if writing
       * fails.
       */
      byte[] serialize()//convert game variables into a byte array
      {
          ByteArrayOutputStream  baos = null;
          DataOutputStream daos = null;
          byte[] ret = null;
          try
          {
              baos = new ByteArrayOutputStream();
              daos = new DataOutputStream(baos);
              daos.writeInt(score);
              daos.writeBoolean(gameInProgress);
              daos.writeBoolean(paused);
              daos.writeByte(game.gameCanvas.level);
              daos.writeInt(game.gameCanvas.timer);
              daos.writeInt(game.gameCanvas.points);
              daos.writeByte(game.gameCanvas.phase);
              daos.writeBoolean(game.gameCanvas.started);
              daos.writeBoolean(game.gameCanvas.running);
              daos.writeBoolean(game.gameCanvas.finished);

              // Each array is written as its current length of shorts with no length prefix. The
              // fixed fields before the arrays take 19 bytes and the closing three ints 12, so
              // with 40 shorts in all the record is 31 + 80 = 111 bytes.
              for(byte k=0;k<game.gameCanvas.arrowDirection.length;k++)
              {
                  daos.writeShort(game.gameCanvas.arrowDirection[k]);
              }
              for(byte k=0;k<game.gameCanvas.boxX.length;k++)
              {
                  daos.writeShort(game.gameCanvas.boxX[k]);
              }
              for(byte k=0;k<game.gameCanvas.boxY.length;k++)
              {
                  daos.writeShort(game.gameCanvas.boxY[k]);
              }
              for(byte k=0;k<game.gameCanvas.boxColor.length;k++)
              {
                  daos.writeShort(game.gameCanvas.boxColor[k]);
              }
              for(byte k=0;k<game.gameCanvas.boxState.length;k++)
              {
                  daos.writeShort(game.gameCanvas.boxState[k]);
              }
              for(byte k=0;k<game.gameCanvas.nodeX.length;k++)
              {
                  daos.writeShort(game.gameCanvas.nodeX[k]);
              }
              for(byte k=0;k<game.gameCanvas.nodeY.length;k++)
              {
                  daos.writeShort(game.gameCanvas.nodeY[k]);
              }
              for(byte k=0;k<game.gameCanvas.containerX.length;k++)
              {
                  daos.writeShort(game.gameCanvas.containerX[k]);
              }
              for(byte k=0;k<game.gameCanvas.containerY.length;k++)
              {
                  daos.writeShort(game.gameCanvas.containerY[k]);
              }
              for(byte k=0;k<game.gameCanvas.boxPath.length;k++)
              {
                  daos.writeShort(game.gameCanvas.boxPath[k]);
              }
            
             daos.writeInt(game.gameCanvas.bestScore);
             daos.writeInt(game.gameCanvas.target);
             daos.writeInt(game.gameCanvas.timer);
             System.out.println("in write condition.........");
              ret = baos.toByteArray();
          }catch(Exception e)
          {
              System.out.println("compdb  "+e);
          }
          finally
          {
              try{daos.close();
              }catch(Exception e){}
              try{baos.close();
              }catch(Exception e){System.out.println("compdb  "+e);}
          }
          return ret;
      }
      
      /**
       * Any read error, such as a record shorter than expected, is logged and ends the read:
       * fields read so far keep their new values and the rest keep their old ones.
       */
      void deserialize(byte[] srcArr)//convert byte array into variables
      {
          DataInputStream dais = null;
          try
          {
              dais = new DataInputStream(new ByteArrayInputStream(srcArr));
              score = dais.readInt();
              gameInProgress = dais.readBoolean();
              paused = dais.readBoolean();
              game.gameCanvas.level=dais.readByte();
              // setupLevel runs as soon as the level is known and before any other field is read,
              // so every value read afterwards is put in place after it and is what remains.
              game.gameCanvas.setupLevel();
              game.gameCanvas.timer=dais.readInt();
              game.gameCanvas.points=dais.readInt();
              game.gameCanvas.phase=dais.readByte();
              game.gameCanvas.started=dais.readBoolean();
              game.gameCanvas.running=dais.readBoolean();
              game.gameCanvas.finished=dais.readBoolean();
              
              // The number of shorts read for each array is that array's length now, so a record
              // written with other lengths puts every later field out of step.
              for(byte k=0;k<game.gameCanvas.arrowDirection.length;k++)
              {
                  game.gameCanvas.arrowDirection[k]=dais.readShort();
                  System.out.println("midlet.game.arrowDirection["+k+"]   "+game.gameCanvas.arrowDirection [k]);
              }
              for(byte k=0;k<game.gameCanvas.boxX.length;k++)
              {
                  game.gameCanvas.boxX[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.boxY.length;k++)
              {
                  game.gameCanvas.boxY[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.boxColor.length;k++)
              {
                  game.gameCanvas.boxColor[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.boxState.length;k++)
              {
                  game.gameCanvas.boxState[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.nodeX.length;k++)
              {
                  game.gameCanvas.nodeX[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.nodeY.length;k++)
              {
                  game.gameCanvas.nodeY[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.containerX.length;k++)
              {
                  game.gameCanvas.containerX[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.containerY.length;k++)
              {
                  game.gameCanvas.containerY[k]=dais.readShort();
              }
              for(byte k=0;k<game.gameCanvas.boxPath.length;k++)
              {
                  game.gameCanvas.boxPath[k]=dais.readShort();
              }
             
             game.gameCanvas.bestScore=dais.readInt();
             game.gameCanvas.target=dais.readInt();
             // timer is read a second time here, matching the second write in serialize; this
             // later value is the one kept.
             game.gameCanvas.timer=dais.readInt();
              System.out.println("in read condition..  "+game.gameCanvas.bestScore);
          }
          catch(Exception e)
          {
              System.out.println("erroe in read data  "+e);
          }
          finally
          {
              try{dais.close();}
              catch(Exception e){}
          }
      }

      /**
       * In a new store, records not there yet are appended, so they must be written in the order
       * 1, 2, 3 to get those ids. Otherwise the record with the given id is overwritten. Errors are
       * logged and ignored.
       */
      private void writeRecord(RecordStore rs, byte[] b, int id)
      {
          try
          {
            // Example: on a new store that already holds one record, id 1 is overwritten in place,
            // then ids 2 and 3 are appended, since the count is then 1 and then 2.
            if(newStore && rs.getNumRecords() < id) rs.addRecord(b, 0, b.length);
            else rs.setRecord(id, b, 0, b.length);
          }
          catch (RecordStoreNotFoundException rsnfe)
          {
            System.out.println("Ex1 in insertData for id="+id);
          }
          catch(Exception e)
          {
             System.out.println("Ex2 in insertData for id="+id);
          }
      }

      public void saveGame()
      {
          saveAll(true);
      }
      
      /**
       * Opens or creates the store, writes both flag records and, when saveDb is true, the
       * serialized game as record 3. Any exception here is swallowed.
       */
      public void saveAll(boolean saveDb)
      {
          byte[] data = new byte[1];
          try
          {
              RecordStore rs = RecordStore.openRecordStore("RYW", true);
              // A store without all three records counts as new: gameCanvas is put back to level 1
              // and set up, so the state written as record 3 is a fresh first level.
              if(rs.getNumRecords() < 3)
              {
                  newStore = true;
                  game.gameCanvas.level=1;
                  game.gameCanvas.setupLevel();
              }
              else
              {
                  newStore = false;
              }
              // Stored inverted, 1 for off and 0 for on, matching the test in loadGame.
              if(!soundOn) data[0] = 1;
              else data[0] = 0;
              writeRecord(rs, data, 1);
              if(!hintsOn) data[0] = 1;
              else data[0] = 0;
              writeRecord(rs, data, 2);
              // With saveDb false on a new store only records 1 and 2 are made, so the next
              // loadGame still finds fewer than three records and starts over.
              if(saveDb)writeRecord(rs, serialize(), 3);
              rs.closeRecordStore();
          }
          catch(Exception ex){}
      }
      
      public void loadGame()
      {
          try
          {
              RecordStore rs = RecordStore.openRecordStore("RYW", true);
              // With fewer than three records, the flags are reset in memory and saveGame writes
              // all three, so a first run stores sound and hints as off.
              if(rs.getNumRecords() < 3)//pref, flag, data blocks
              {
                  rs.closeRecordStore();
                  resetState();
                  saveGame();
                  return;
              }
              // Only the first byte of each flag record is read; any value other than 1 counts as
              // on.
              if(rs.getRecord(1)[0] == 1) soundOn = false;
              else soundOn = true;
              if(rs.getRecord(2)[0] == 1) hintsOn = false;
              else hintsOn = true;
              deserialize(rs.getRecord(3));
              rs.closeRecordStore();
          }
          catch(Exception ex){}
      }
      
      public void markPaused()
      {
          paused = true;
      }
      
      /**
       * Marks the game paused and clears gameInProgress, sound and hints in memory only; loadGame
       * calls saveGame afterwards to store them.
       */
      public void resetState()
      {
          markPaused();
          gameInProgress = false;
          soundOn = false;
          hintsOn = false;
      }
  }
