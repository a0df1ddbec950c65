/**
 * Groups movement helpers: a string hash that multiplies by 31, a copy of base and angle fields,
 * the minimap click handler that turns a click into a rotated tile target and writes a packet when
 * a path is found, and the per-tick stepper that moves an actor toward the last waypoint of its
 * path. Actor and client fields are kept in scaled form: reads multiply by one fixed factor and
 * writes by another, and any new access must use the same factor as the existing ones for that
 * field. setStream stores an archive and its file count in ConfigArchive.
 */
public class MovementHelper {
   public static Archive stream;
   public static final int BLOCK_SIZE = 16;
   int angleX;
   int angleY;
   static IndexedSprite renderer;
   int baseY;
   int baseX;

   /**
    * Returns 0 for an empty sequence. Otherwise a guard of 4032 or more throws on the first
    * character. Overflow wraps silently in int arithmetic.
    */
   public static int hashString(CharSequence sequence, short guard) {
      try {
         int length = sequence.length();
         int hash = 0;

         for(int index = 0; index < length; ++index) {
            if(guard >= 4032) {
               throw new IllegalStateException();
            }

            // Shifting left by 5 and subtracting hash multiplies it by 31. So characters with
            // codes c0 and c1 give c0 * 31 + c1.
            hash = (hash << 5) - hash + MapRegion.encodeCp1252(sequence.charAt(index), (short)13894);
         }

         return hash;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.q(" + ')');
      }
   }

   /**
    * Copies the four base and angle fields. The multiplications by 1 leave the values unchanged.
    */
   MovementHelper(MovementHelper other) {
      try {
         this.baseX = other.baseX * 1;
         this.baseY = other.baseY * 1;
         this.angleX = other.angleX * 1;
         this.angleY = 1 * other.angleY;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.<init>(" + ')');
      }
   }

   /**
    * Handles a minimap click only when minimapState is 0 or 3. On the reachable paths, flags must
    * exceed 900571545, or the method throws or returns without sending anything.
    */
   static final void sendWalkPacket(int x, int y, int flags) {
      try {
         done: {
            if(client.minimapState * 155863377 != 0) {
               if(flags <= 900571545) {
                  throw new IllegalStateException();
               }

               if(client.minimapState * 155863377 != 3) {
                  break done;
               }
            }

            // Only click type 1 is handled. Any other type falls through to the return with
            // nothing written.
            if(1818245093 * GameConfig.clickType == 1) {
               // Makes the click relative to the minimap's corner, which is the click point minus
               // 25 and 5 and minus the given x and y.
               int dx = -1059697353 * GameConfig.clickX - 25 - x;
               int dy = GameConfig.clickY * 2031134319 - 5 - y;
               // Together with dy < 151 below, this accepts only clicks inside a 146 by 151 box.
               if(dx >= 0 && dy >= 0 && dx < 146) {
                  if(flags <= 900571545) {
                     throw new IllegalStateException();
                  }

                  if(dy < 151) {
                     if(flags <= 900571545) {
                        break done;
                     }

                     // Re-centres the offset on 73, 75. For example, a click offset of 83, 70
                     // becomes 10, -5.
                     dx -= 73;
                     dy -= 75;
                     // Rotate the click offset by the camera angle and scale it by the zoom
                     int angle = -496201329 * client.minimapRotation + 1389421701 * client.cameraYaw & 2047;
                     int sin = TrigTables.sine[angle];
                     int cos = TrigTables.cosine[angle];
                     // Scales both trig values by (256 + zoom) / 256, so a zoom of 0 leaves them
                     // unchanged and a larger zoom stretches the rotated offset.
                     sin = sin * (256 + client.minimapZoom * 765311969) >> 8;
                     cos = cos * (256 + client.minimapZoom * 765311969) >> 8;
                     // Rotates the offset by the camera angle. Shifting right by 11 brings the
                     // products back to fine world units.
                     int rotatedX = cos * dx + dy * sin >> 11;
                     int rotatedY = dy * cos - dx * sin >> 11;
                     // Adds the offset to the player's fine position, and the shift by 7 divides
                     // by 128 to give tile coordinates, the same 128 units per tile that moveActor
                     // uses. rotatedY is subtracted, so a click lower on the minimap gives a
                     // smaller y.
                     int targetX = rotatedX + RequestWorker.cacheHandle.x * -74784875 >> 7;
                     int targetY = RequestWorker.cacheHandle.y * -906960355 - rotatedY >> 7;
                     // Paths from the head of the player's path, pathX[0] and pathY[0], to the
                     // target tile. The packet is written only when a path is found.
                     if(CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], targetX, targetY, true, 0, 0, 0, 0, 0, 1, (byte)7)) {
                        // The fields go out in a fixed order: dx, dy, camera yaw, 57, rotation,
                        // zoom, 89, player x and y, the click flag, then 63. Whatever reads this
                        // packet depends on that order and those widths.
                        client.outBuffer.writeByte(dx, -144013435);
                        client.outBuffer.writeByte(dy, -144013435);
                        client.outBuffer.writeShort(1389421701 * client.cameraYaw, (byte)-14);
                        client.outBuffer.writeByte(57, -144013435);
                        client.outBuffer.writeByte(client.minimapRotation * -496201329, -144013435);
                        client.outBuffer.writeByte(765311969 * client.minimapZoom, -144013435);
                        client.outBuffer.writeByte(89, -144013435);
                        client.outBuffer.writeShort(RequestWorker.cacheHandle.x * -74784875, (byte)66);
                        client.outBuffer.writeShort(-906960355 * RequestWorker.cacheHandle.y, (byte)-60);
                        client.outBuffer.writeByte(client.minimapClickFlag * -816764179, -144013435);
                        client.outBuffer.writeByte(63, -144013435);
                     }
                  }
               }
            }

            // Reached both after a packet is sent and when any check above fails, so in either
            // case the call ends quietly.
            return;
         }

      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.n(" + ')');
      }
   }

   MovementHelper() {
      try {
         ;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.<init>(" + ')');
      }
   }

   /**
    * Advances the actor by one tick. movementSequence is reset to the idle animation first, so it
    * stays idle unless a step below replaces it. An empty path just clears catchUpSteps. On the
    * reachable paths, guard must exceed -942126630, or the method throws or returns early.
    */
   static final void moveActor(Actor actor, int guard) {
      try {
         actor.movementSequence = actor.idleSequence * -1851820623;
         if(0 == 808648423 * actor.pathLength) {
            if(guard <= -942126630) {
               throw new IllegalStateException();
            }

            actor.catchUpSteps = 0;
         } else {
            finished: {
               // A sequence of -1 means no animation is playing, so only a playing animation with
               // zero delay can hold the actor back.
               if(-1 != actor.sequence * -417459509) {
                  if(guard <= -942126630) {
                     throw new IllegalStateException();
                  }

                  if(-286379249 * actor.sequenceDelay == 0) {
                     if(guard <= -942126630) {
                        throw new IllegalStateException();
                     }

                     // The running animation holds the actor in place; count the missed step
                     AnimSequence animSequence = IdentityKit.getOverlay(-417459509 * actor.sequence, (byte)24);
                     if(actor.pendingSteps * 1726842249 > 0) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        if(0 == -373194149 * animSequence.precedenceAnimating) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           // Subtracting 1798192845 here and subtracting -1798192845 in the speed
                           // branches below move the stored catch-up count in opposite directions.
                           actor.catchUpSteps -= 1798192845;
                           break finished;
                        }
                     }

                     if(1726842249 * actor.pendingSteps <= 0) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        if(animSequence.precedenceWalking * 2029136867 == 0) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.catchUpSteps -= 1798192845;
                           break finished;
                        }
                     }
                  }
               }

               // The current position, in fine units of 128 per tile.
               int currentX = actor.x * -74784875;
               int currentY = actor.y * -906960355;
               // The target is the last path entry. Entries are used from the end, because arrival
               // below shrinks pathLength. The size term shifts the target by an amount that
               // depends on the actor's size.
               int targetX = actor.pathX[actor.pathLength * 808648423 - 1] * 128 + actor.size * -1568308800;
               int targetY = 128 * actor.pathY[actor.pathLength * 808648423 - 1] + -1568308800 * actor.size;
               // Steps are taken only when the target is within 256 fine units (two tiles) on both
               // axes. For example, a target 384 units away skips ahead to the snap at the end.
               if(targetX - currentX <= 256 && targetX - currentX >= -256 && targetY - currentY <= 256) {
                  if(guard <= -942126630) {
                     return;
                  }

                  if(targetY - currentY >= -256) {
                     // Picks one of eight stored orientations from the signs of the x and y
                     // differences. If the actor already stands on the target, no branch runs and
                     // targetOrientation keeps its old value.
                     if(currentX < targetX) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        if(currentY < targetY) {
                           actor.targetOrientation = -1037025536;
                        } else if(currentY > targetY) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.targetOrientation = 266151168;
                        } else {
                           actor.targetOrientation = -385437184;
                        }
                     } else if(currentX > targetX) {
                        if(guard <= -942126630) {
                           return;
                        }

                        if(currentY < targetY) {
                           if(guard <= -942126630) {
                              return;
                           }

                           actor.targetOrientation = 1954765056;
                        } else if(currentY > targetY) {
                           if(guard <= -942126630) {
                              return;
                           }

                           actor.targetOrientation = 651588352;
                        } else {
                           actor.targetOrientation = 1303176704;
                        }
                     } else if(currentY < targetY) {
                        if(guard <= -942126630) {
                           return;
                        }

                        actor.targetOrientation = -1688613888;
                     } else if(currentY > targetY) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        actor.targetOrientation = 0;
                     }

                     // Takes the turn still needed, reduced to 0..2047. Values above 1024 become
                     // negative, so the result is the shorter signed turn. For example, 1500
                     // becomes -548.
                     int turnDelta = actor.targetOrientation * -1431781701 - 2000849491 * actor.orientation & 2047;
                     if(turnDelta > 1024) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        turnDelta -= 2048;
                     }

                     // Pick the walk animation from how far the actor still has to turn
                     int sequence = actor.walkBackSequence * -468308617;
                     // The ranges are: -256 to 256 walks forward, above 256 and below 768 walks
                     // right, -768 up to but not including -256 walks left, and anything else
                     // keeps the walk-back animation.
                     chooseSequence: {
                        if(turnDelta >= -256) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           if(turnDelta <= 256) {
                              sequence = actor.walkSequence * 658554991;
                              break chooseSequence;
                           }
                        }

                        if(turnDelta >= 256) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           if(turnDelta < 768) {
                              if(guard <= -942126630) {
                                 throw new IllegalStateException();
                              }

                              sequence = actor.walkRightSequence * 299451379;
                              break chooseSequence;
                           }
                        }

                        if(turnDelta >= -768) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           if(turnDelta <= -256) {
                              if(guard <= -942126630) {
                                 throw new IllegalStateException();
                              }

                              sequence = 1500759787 * actor.walkLeftSequence;
                           }
                        }
                     }

                     // Falls back to the forward walk animation when the chosen one is -1.
                     if(-1 == sequence) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        sequence = actor.walkSequence * 658554991;
                     }

                     actor.movementSequence = -1214319383 * sequence;
                     // The speed in fine units per tick. Later checks overwrite earlier ones, so
                     // the last true condition wins.
                     int speed = 4;
                     boolean slowTurning = true;
                     // Only Entity actors can turn slowTurning off. All other actors keep it true.
                     if(actor instanceof Entity) {
                        slowTurning = ((Entity)actor).definition.slowTurning;
                     }

                     // With slowTurning, speed drops to 2 while the actor is still turning, is not
                     // interacting and has a non-zero turn speed. It rises to 6 for paths longer
                     // than 2 and to 8 for paths longer than 3.
                     if(slowTurning) {
                        if(actor.targetOrientation * -1431781701 != actor.orientation * 2000849491) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           if(actor.interactingIndex * -760299985 == -1) {
                              if(guard <= -942126630) {
                                 throw new IllegalStateException();
                              }

                              if(0 != -939795799 * actor.turnSpeed) {
                                 if(guard <= -942126630) {
                                    throw new IllegalStateException();
                                 }

                                 speed = 2;
                              }
                           }
                        }

                        if(808648423 * actor.pathLength > 2) {
                           speed = 6;
                        }

                        if(actor.pathLength * 808648423 > 3) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           speed = 8;
                        }

                        // With catch-up pending and more than one waypoint left, speed goes to 8
                        // and one unit of catch-up is consumed.
                        if(actor.catchUpSteps * -1580195333 > 0) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           if(808648423 * actor.pathLength > 1) {
                              speed = 8;
                              actor.catchUpSteps -= -1798192845;
                           }
                        }
                     } else {
                        // Without slowTurning, the thresholds are one lower: 6 for paths longer
                        // than 1 and 8 for paths longer than 2.
                        if(808648423 * actor.pathLength > 1) {
                           speed = 6;
                        }

                        if(actor.pathLength * 808648423 > 2) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           speed = 8;
                        }

                        if(-1580195333 * actor.catchUpSteps > 0 && actor.pathLength * 808648423 > 1) {
                           speed = 8;
                           actor.catchUpSteps -= -1798192845;
                        }
                     }

                     // A running flag on the current waypoint doubles the speed, for example from
                     // 8 to 16.
                     if(actor.pathRunning[808648423 * actor.pathLength - 1]) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        speed <<= 1;
                     }

                     // At speed 8 or more, if the chosen animation is the forward walk, the run
                     // animation replaces it, provided one is set (not -1).
                     if(speed >= 8 && actor.movementSequence * 932782937 == 658554991 * actor.walkSequence) {
                        if(guard <= -942126630) {
                           return;
                        }

                        if(1847954925 * actor.runSequence != -1) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.movementSequence = actor.runSequence * 247074997;
                        }
                     }

                     // Each axis moves by speed and is clamped so it never overshoots. For
                     // example, x 1000 with target 1010 and speed 16 becomes 1016, then is clamped
                     // to 1010.
                     if(currentX < targetX) {
                        actor.x += 1504015293 * speed;
                        if(actor.x * -74784875 > targetX) {
                           if(guard <= -942126630) {
                              return;
                           }

                           actor.x = targetX * 1504015293;
                        }
                     } else if(currentX > targetX) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        actor.x -= 1504015293 * speed;
                        if(-74784875 * actor.x < targetX) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.x = 1504015293 * targetX;
                        }
                     }

                     if(currentY < targetY) {
                        actor.y += speed * -388042699;
                        if(actor.y * -906960355 > targetY) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.y = targetY * -388042699;
                        }
                     } else if(currentY > targetY) {
                        if(guard <= -942126630) {
                           return;
                        }

                        actor.y -= speed * -388042699;
                        if(-906960355 * actor.y < targetY) {
                           if(guard <= -942126630) {
                              return;
                           }

                           actor.y = targetY * -388042699;
                        }
                     }

                     // Arrival on both axes removes the waypoint by shrinking pathLength, and it
                     // also reduces pendingSteps while that is positive.
                     if(targetX == actor.x * -74784875) {
                        if(guard <= -942126630) {
                           throw new IllegalStateException();
                        }

                        if(actor.y * -906960355 == targetY) {
                           if(guard <= -942126630) {
                              throw new IllegalStateException();
                           }

                           actor.pathLength -= 1205023959;
                           if(1726842249 * actor.pendingSteps > 0) {
                              if(guard <= -942126630) {
                                 throw new IllegalStateException();
                              }

                              actor.pendingSteps -= -1352236871;
                           }
                        }
                     }
                     // Skips the snap below, because a step was taken this tick.
                     break finished;
                  }

                  if(guard <= -942126630) {
                     return;
                  }
               }

               // Too far from the next waypoint: snap to it
               actor.x = targetX * 1504015293;
               // The stored y is scaled with the same write factor as the stepping code.
               actor.y = -388042699 * targetY;
            }

         }
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.ai(" + ')');
      }
   }

   /**
    * Stores the archive in ConfigArchive and caches the count that getFileCount returns for 16, in
    * scaled form. The stream field of this class is left untouched.
    */
   public static void setStream(Archive archive, byte guard) {
      try {
         ConfigArchive.archive = archive;
         ConfigArchive.fileCount = ConfigArchive.archive.getFileCount(16, 1497116054) * 1679252271;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cd.i(" + ')');
      }
   }
}
